/*
 * Base holder for attachment messages. bindContent picks a file-type icon from the attachment
 * type, applies the left-bubble style and shows the message text as a quoted caption. It then
 * hands over to the subclass's bindFilePreview. Payload updates rerun only bindFilePreview, and
 * getAttachmentFile gives the local path where that attachment's file is expected.
 */
package com.zoho.desk.conversation.chat.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.BubbleStyleApplier
import com.zoho.desk.conversation.chat.util.ZDAttachmentUtil
import com.zoho.gc.gc_base.ZDThemeUtil

import java.io.File

abstract class AttachmentViewHolder(view: View, actionListener: ZDChatActionsInterface) :
    MessageViewHolder(view, actionListener) {

    private val descriptionView: TextView = itemView.findViewById(R.id.description)
    /**
     * Nullable because the layout may not contain this view; every use goes through ?. for that
     * reason.
     */
    private val fileTypeIcon: ImageView? = itemView.findViewById(R.id.file_type)

    override fun bindContent() {
        container.background = null
        val chat = messageModel.message.chat
        val attachment = ZDAttachmentUtil.getAttachment(messageModel.message)

        // The first matching branch wins and the type is matched by substring. A type matching
        // none of these leaves the icon as it was.
        when {
            attachment.type.contains("audio") -> {
                fileTypeIcon?.setImageResource(R.drawable.zd_attachment_audio_type)
            }

            attachment.type.contains("video") -> {
                fileTypeIcon?.setImageResource(R.drawable.zd_attachment_video_type)
            }

            attachment.type.contains("image") -> {
                fileTypeIcon?.setImageResource(R.drawable.zd_attachment_image_type)
            }
        }
        BubbleStyleApplier.applyBubbleStyle(
            messageModel,
            container,
            ZDThemeUtil.getColor(
                ZDThemeUtil.ZDColorEnum.LEFT_BUBBLE_COLOR
            )
        )

        descriptionView.visibility = if (chat.message.trim().isEmpty()) View.GONE else View.VISIBLE
        descriptionView.text = "\u201C " + chat.message
        descriptionView.setTextColor(
            ZDThemeUtil.getColor(
                ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY
            )
        )

        bindFilePreview()
    }

    abstract fun bindFilePreview()

    /**
     * Only builds the path and does not check that the file exists. For example, appId "42",
     * messageId "m7" and name "a.pdf" give filesDir/42/m7_a.pdf.
     */
    fun getAttachmentFile(): File {
        val message = messageModel.message
        val attachment = ZDAttachmentUtil.getAttachment(messageModel.message)
        val chat = message.chat
        return File("${itemView.context.filesDir.absolutePath}/${chat.appId}/${chat.messageId}_${attachment.name}")

    }

    /**
     * Final, so a payload update refreshes only the preview, never the icon or caption.
     */
    final override fun bindPayloadUpdate() {
        bindFilePreview()
    }
}
