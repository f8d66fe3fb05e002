// Stand-in for the help-desk chat SDK's missing ChatItem (written from its callers in com.zoho.desk.conversation).
package com.zoho.desk.conversation.chat

import com.zoho.desk.conversation.pojo.Message

/**
 * One row of the chat list: a stored message with the kind of bubble that draws it. The flags are
 * set by the paging separators: isHighlighted marks the latest item, top/bottom the ends of a run
 * of messages from one sender, timestamp the number of messages a sync marker stands for.
 */
sealed class ChatItem(val message: Message) {
    var isHighlighted: Boolean = false
    var top: Boolean = false
    var bottom: Boolean = false
    var timestamp: Long = 0

    class OutMessage(message: Message) : ChatItem(message)
    class InMessage(message: Message) : ChatItem(message)
    class InAttachmentMessage(message: Message) : ChatItem(message)
    class InAudioAttachmentMessage(message: Message) : ChatItem(message)
    class InFileAttachmentMessage(message: Message) : ChatItem(message)
    class ActionMessage(message: Message) : ChatItem(message)
    class InfoMessage(message: Message) : ChatItem(message)
    class TextOutMessage(message: Message) : ChatItem(message)
    class OutAttachmentMessage(message: Message) : ChatItem(message)
    class OutOtherAttachmentMessage(message: Message) : ChatItem(message)
    class TextSingleArticleOutMessage(message: Message) : ChatItem(message)
    class SyncMessage(message: Message) : ChatItem(message)
    class SubmitTicketOutMessage(message: Message) : ChatItem(message)
    class SpaceMessage(message: Message) : ChatItem(message)
}
