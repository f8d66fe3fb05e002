// Stand-in for the help-desk chat SDK's missing ChatTextFactory (written from its callers in com.zoho.desk.conversation).
package com.zoho.desk.conversation.chat

/**
 * Builders for the toString and HTML texts of the chat objects.
 */
object ChatTextFactory {
    @JvmStatic
    fun newBuilder(start: String): StringBuilder = StringBuilder(start)

    @JvmStatic
    fun startBuilder(start: String): StringBuilder = newBuilder(start)

    @JvmStatic
    fun createBuilder(start: String): StringBuilder = newBuilder(start)
}
