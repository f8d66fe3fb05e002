/*
 * Returns true only when the string has at least one character.
 */
package com.zoho.desk.conversation.util

object TextUtil {
    @JvmStatic
    fun isNotEmpty(value: String): Boolean {
        if (value.length > 0) {
            return true
        }
        return false
    }

}
