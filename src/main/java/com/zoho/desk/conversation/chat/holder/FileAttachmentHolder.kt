/*
 * Shows a generic file attachment as a card with name, size, a preview label and a download
 * indicator, all colored from the theme. bindData sets the fixed content and the tap handler.
 * updateDownloadState, also used for payload updates, switches between a spinner and the download
 * icon by whether appId/messageId_name exists under the app's files directory. A tap hands the
 * local file, or else the file at the attachment's url path, to an intent chooser.
 */
package com.zoho.desk.conversation.chat.holder

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.BubbleStyleApplier
import com.zoho.desk.conversation.chat.util.ZDAttachmentUtil
import com.zoho.desk.conversation.chat.util.ZDUtil
import com.zoho.desk.conversation.util.ZDColorUtil
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.desk.filechooser.ZDFileChooserUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import java.io.File

class FileAttachmentHolder(view: View, actionListener: ZDChatActionsInterface) : MessageHolder(view,actionListener) {

    private val downloadButton = view.findViewById<ImageView>(R.id.download)
    private val downloadLoader = view.findViewById<ProgressBar>(R.id.file_download_loader)
    private val previewView = view.findViewById<TextView>(R.id.preview)
    private val sizeView = view.findViewById<TextView>(R.id.file_size)
    /**
     * Kept apart from the inherited nameView, which MessageHolder fills with the sender label.
     */
    private val nameView2 = view.findViewById<TextView>(R.id.file_name)
    private val cardLayout = view.findViewById<ConstraintLayout>(R.id.holder)

    override fun bindData() {
        val chat = messageModel.message.chat
        val attachment = ZDAttachmentUtil.getAttachment(messageModel.message)
        downloadButton.imageTintList = ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        nameView2.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        previewView.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.PREVIEW)
        previewView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        sizeView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.HINT))
        dateView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.HINT))
        val bgColor = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND)
        ZDColorUtil.createCardBgColor(bgColor, cardLayout)
        nameView2.text = attachment.name

        val size = attachment.size
        if (size.isNotEmpty()) {
            sizeView.text = ZDUtil.bytesToMb(size.toDouble().toLong()) + " . "
        }

        // Only ATTACHMENT chats get the accent bubble and the download indicator.
        if (chat.type == "ATTACHMENT") {
            BubbleStyleApplier.applyBubbleStyle(messageModel, container, ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
            updateDownloadState()
        }

        // The path is computed at tap time, so a download that finished after binding is picked
        // up. Any exception raised while opening is caught and dropped here.
        itemView.setOnClickListener {
            try {
                val msg =
                    itemView.context.filesDir.absolutePath + "/" + chat.appId + "/" + chat.messageId + "_" + attachment.name
                var file = File(msg)
                if (file.exists()) {
                    ZDFileChooserUtil.openIntentChooser(itemView.context, file)
                } else if (File(attachment.url).exists().also {
                        if (it) file = File(attachment.url)
                    }) {
                    ZDFileChooserUtil.openIntentChooser(itemView.context, file)
                }
            } catch (e: Exception) {
                e.message
            }
        }
    }

    override fun updatePayload() {
        updateDownloadState()
    }

    private fun updateDownloadState() {
        val chat = messageModel.message.chat
        val attachment = ZDAttachmentUtil.getAttachment(messageModel.message)
        nameView2.text = attachment.name
        val msg =
            itemView.context.filesDir.absolutePath + "/" + chat.appId + "/" + chat.messageId + "_" + attachment.name
        val file = File(msg)

        // The preview label starts disabled and is enabled only when the files-directory copy
        // exists; the url path is not checked here.
        previewView.isEnabled = false
        if (!file.exists()) {
            // While the file is missing, the button is GONE and takes no space. Once the file
            // exists, the spinner turns INVISIBLE and keeps its space.
            downloadLoader.visibility = View.VISIBLE
            downloadButton.visibility = View.GONE
        } else {
            downloadLoader.visibility = View.INVISIBLE
            downloadButton.visibility = View.VISIBLE
            previewView.isEnabled = true
        }
    }
}
