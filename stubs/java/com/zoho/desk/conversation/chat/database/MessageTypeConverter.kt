// Stand-in for the help-desk chat SDK's missing Room type converter of ZDChatDb (named in its @TypeConverters).
package com.zoho.desk.conversation.chat.database

/**
 * Every column of the chat tables is text or a number, so nothing is converted.
 */
class MessageTypeConverter
