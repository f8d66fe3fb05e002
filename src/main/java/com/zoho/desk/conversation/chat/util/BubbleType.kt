/*
 * Bubble shapes chosen from a chat item's top and bottom flags.
 */
package com.zoho.desk.conversation.chat.util

enum class BubbleType {
    TOP, MIDDLE, BOTTOM, FULL
}
