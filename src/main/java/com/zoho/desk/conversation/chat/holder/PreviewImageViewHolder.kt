/*
 * Image attachment holder that shows a rounded preview of the locally stored file; tapping it
 * opens a detail view. bindContent clears the old image and sets the click listener before calling
 * the base binding, which ends by calling bindFilePreview. This way a recycled holder is blanked
 * first and then reloaded if the file exists.
 */
package com.zoho.desk.conversation.chat.holder

import android.view.View
import android.widget.ImageView

import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.RoundedImageLoader
import com.zoho.desk.conversation.chat.util.ZDAttachmentUtil
import com.zoho.desk.conversation.util.ZDUtil

import java.io.File

internal class PreviewImageViewHolder(view: View, actionListener: ZDChatActionsInterface) :
    AttachmentViewHolder(view, actionListener) {

    private val previewImage: ImageView = itemView.findViewById(R.id.preview)

    override fun bindContent() {
        // Clears the previous bind's image so it is not shown for this message.
        previewImage.setImageDrawable(null)
        previewImage.setOnClickListener(this::onPreviewClick)
        super.bindContent()
    }

    override fun bindFilePreview() {
        val file: File = getAttachmentFile()

        // If the file is missing, the view is left untouched; a later payload update reruns this
        // method.
        if (file.exists()) {
            previewImage.visibility = View.VISIBLE
            RoundedImageLoader.loadRoundedImage(previewImage, file.absolutePath)
        }
    }

    private fun onPreviewClick(view: View) {
        val file: File = getAttachmentFile()
        // A tap before the file is stored locally does nothing.
        if (file.exists()) {
            val attachment = ZDAttachmentUtil.getAttachment(messageModel.message)
            ZDUtil.openDetailView(itemView.context, file, attachment)
        }
    }

}
