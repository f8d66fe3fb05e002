/*
 * Shows a generic file attachment row with its name, size and a "Preview" label. bindContent first
 * runs the base attachment binding and then adds theming and click listeners. Tapping the label or
 * the card opens the locally stored file, but only if it exists. bindFilePreview is empty, so
 * payload updates change nothing specific to this row.
 */
package com.zoho.desk.conversation.chat.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.ZDAttachmentUtil
import com.zoho.desk.conversation.chat.util.ZDUtil
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDThemeUtil

import java.io.File

class FileAttachmentViewHolder(view: View, actionListener: ZDChatActionsInterface) :
    AttachmentViewHolder(view, actionListener) {
    val previewLabel: TextView = itemView.findViewById(R.id.preview)
    val downloadIcon = itemView.findViewById<ImageView>(R.id.download)
    val fileSizeView = itemView.findViewById<TextView>(R.id.file_size)
    private val fileNameView = itemView.findViewById<TextView>(R.id.file_name)
    val holderLayout = itemView.findViewById<ConstraintLayout>(R.id.holder)


    override fun bindFilePreview() {

    }

    /**
     * If the file has not been stored locally yet, the tap does nothing.
     */
    private fun onFileClick(view: View) {
        val file: File = getAttachmentFile()
        if (file.exists()) {
            val attachment = ZDAttachmentUtil.getAttachment(messageModel.message)
            // Fully qualified because the imported ZDUtil, from chat.util, is a different object
            // used here for bytesToMb.
            com.zoho.desk.conversation.util.ZDUtil.openDetailView(itemView.context, file, attachment)
        }
    }

    override fun bindContent() {
        // Runs the base binding (icon, caption, bubble, bindFilePreview) before this row's own
        // setup.
        super.bindContent()
        // The same listener instance serves both the label and the card, so both behave
        // identically.
        val clickListener = View.OnClickListener(this::onFileClick)
        previewLabel.setOnClickListener(clickListener)
        holderLayout.setOnClickListener(clickListener)

        val attachment = ZDAttachmentUtil.getAttachment(messageModel.message)

        downloadIcon.imageTintList = ZDUIUtil.getTintColorList(
            ZDThemeUtil.getColor(
                ZDThemeUtil.ZDColorEnum.COLOR_ACCENT
            )
        )
        fileNameView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        previewLabel.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.PREVIEW)
        previewLabel.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        fileSizeView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.HINT))

        fileNameView.text = attachment.name
        val fileSize = attachment.size
        // An empty size leaves the text from any earlier bind. The size is parsed as a Double and
        // truncated, so "2048.7" becomes 2048 before conversion. Non-numeric text throws
        // NumberFormatException.
        if (fileSize.isNotEmpty())
            // The trailing " . " separates the size from whatever follows it in the layout.
            fileSizeView.text = "${ZDUtil.bytesToMb(fileSize.toDouble().toLong())} . "
    }

}
