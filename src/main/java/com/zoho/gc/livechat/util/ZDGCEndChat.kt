/*
 * Enum of four end-chat modes: END, DELETE, RESTART and DEFAULT.
 */
package com.zoho.gc.livechat.util

enum class ZDGCEndChat {
    END, DELETE, RESTART, DEFAULT
}
