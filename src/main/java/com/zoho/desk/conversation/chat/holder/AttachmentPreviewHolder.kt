/*
 * Shows an image, audio or video attachment as a preview bubble with a type icon and a rounded
 * thumbnail, and opens a detail view when the preview is tapped. The local file is looked for
 * first under the app's files directory as appId/messageId_name, then at the attachment's url
 * taken as a file path. The type icon's tag holds the path whose thumbnail was loaded. bindData
 * clears it, and updatePayload reuses loadPreview, which skips loading once a path is set.
 */
package com.zoho.desk.conversation.chat.holder

import android.view.View
import android.widget.ImageView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.ChatItem
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.BubbleStyleApplier
import com.zoho.desk.conversation.chat.util.RoundedImageLoader
import com.zoho.desk.conversation.chat.util.ZDAttachmentUtil
import com.zoho.desk.conversation.util.ZDUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import java.io.File

class AttachmentPreviewHolder(view: View, actionListener: ZDChatActionsInterface) : MessageHolder(view, actionListener) {

    private val preview: ImageView = view.findViewById(R.id.preview)
    private val fileTypeIcon = view.findViewById<ImageView>(R.id.file_type)

    override fun bindData() {
        val chat = messageModel.message.chat
        // Clearing the image and the tag resets state left by an earlier item when this holder is
        // recycled, so loadPreview loads again.
        preview.setImageDrawable(null)
        fileTypeIcon.tag = null

        val attachment = ZDAttachmentUtil.getAttachment(messageModel.message)
        // The checks run in order, so a type containing both "video" and "image" gets the video
        // icon. A type matching none keeps whatever icon the view already had.
        when {
            attachment.type.contains("audio") -> fileTypeIcon.setImageResource(R.drawable.zd_attachment_audio_type)
            attachment.type.contains("video") -> fileTypeIcon.setImageResource(R.drawable.zd_attachment_video_type)
            attachment.type.contains("image") -> fileTypeIcon.setImageResource(R.drawable.zd_attachment_image_type)
        }

        // Only ATTACHMENT chats get the accent bubble style and a thumbnail; other types keep the
        // cleared preview.
        if (chat.type == "ATTACHMENT") {
            BubbleStyleApplier.applyBubbleStyle(messageModel, container, ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
            loadPreview(messageModel)
        }

        // The path is rebuilt on each tap, so a file that arrived after binding is found. If
        // neither location exists, the tap does nothing.
        preview.setOnClickListener{
            val filePath =
                itemView.context.filesDir.absolutePath + "/" + chat.appId + "/" + chat.messageId + "_" + attachment.name
            val file = File(filePath)
            when {
                file.exists() -> {
                    ZDUtil.openDetailView(itemView.context, file, attachment)
                }

                File(attachment.url).exists() -> {
                    val file1 = File(attachment.url)
                    ZDUtil.openDetailView(itemView.context, file1, attachment)
                }
            }
        }
    }

    private fun loadPreview(chatItem: ChatItem) {
        val attachment = ZDAttachmentUtil.getAttachment(chatItem.message)
        val chat = chatItem.message.chat
        val filePath =
            itemView.context.filesDir.absolutePath + "/" + chat.appId + "/" + chat.messageId + "_" + attachment.name
        val file = File(filePath)

        // A non-null tag means a thumbnail path was already chosen since the last bindData, so
        // repeated payload updates do not load the image again.
        if (fileTypeIcon.tag != null) {
            return
        }

        // When neither file exists, the tag stays null and nothing loads, so a later updatePayload
        // tries again once a file appears.
        val iconPath = when {
            file.exists() -> {
                fileTypeIcon.tag = file.absolutePath
                file.absolutePath
            }

            File(attachment.url).exists() -> {
                val file1 = File(attachment.url)
                fileTypeIcon.tag = file1.absolutePath
                file1.absolutePath
            }

            else -> return
        }

        RoundedImageLoader.loadRoundedImage(preview, iconPath)
    }

    /**
     * A payload update refreshes only the thumbnail; the icon, bubble style and click listener
     * from bindData stay as they are.
     */
    override fun updatePayload() {
        loadPreview(messageModel)
    }
}
