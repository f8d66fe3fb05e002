/*
 * Shows a file-upload field in a chat form: a preview, an accepted-types hint, a progress bar and
 * one button that uploads, cancels or removes. The state lives in chatLayout.value, a JSON map
 * that parseProgress reads for "path" and "progress"; bindAttachment also checks it for
 * "attachmentId". bindLayout applies the theme, attaches the click listeners and then calls
 * bindAttachment. rebind only swaps chatLayout and redraws. The listeners read this.chatLayout
 * when they fire, so a click acts on the newest value passed to rebind. The upload progress
 * decides both the button label and the action name that is sent.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.graphics.PorterDuff
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.ChatItem
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.LayoutActionHelper
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.util.ZDColorUtil
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.desk.conversation.util.ZDUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import com.zoho.gc.gc_base.ZDThemeUtil.ZDColorEnum
import com.zoho.gc.gc_base.ZDThemeUtil.ZDColorEnum.LEFT_BUBBLE_COLOR
import com.zoho.gc.gc_base.ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND
import org.json.JSONObject
import java.io.File

internal class FileAttachmentViewHolder(private val messageModel: ChatItem, itemView: View, private val actionListener: ZDChatActionsInterface) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

    private var chatLayout: ChatLayout? = null

    private val previewImage: ImageView = itemView.findViewById(R.id.preview_image)
    private val actionButton: Button = itemView.findViewById(R.id.action_button)
    private val infoText: TextView = itemView.findViewById(R.id.info)
    private val fileLayout: androidx.constraintlayout.widget.ConstraintLayout = itemView.findViewById(R.id.file_layout_bg)
    private val progressBar: android.widget.ProgressBar = itemView.findViewById(R.id.attachmentProgress)


    fun bindLayout(layoutDetail: Layout, chatLayout: ChatLayout) {
        this.chatLayout = chatLayout

        val jsonObject = JSONObject(layoutDetail.content)

        val acceptedType = jsonObject.getString("accept")
        // Drops each "type/" prefix and joins the rest with ", .". For example,
        // "image/png,image/jpeg" becomes "png,jpeg" and then "png, .jpeg".
        val acceptedExtensions = acceptedType.replace("[a-zA-Z]+/".toRegex(), "").replace(",".toRegex(), ", .")

        fileLayout.backgroundTintList = ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(WINDOW_BACKGROUND))
        previewImage.backgroundTintList = ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(LEFT_BUBBLE_COLOR))
        infoText.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.HINT))
        infoText.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.ACCEPTED_TYPE, acceptedExtensions)
        ZDColorUtil.createBG(ZDThemeUtil.getColor(ZDColorEnum.COLOR_ACCENT), actionButton, 5f)
        progressBar.progressDrawable.setColorFilter(ZDThemeUtil.getColor(ZDColorEnum.COLOR_ACCENT), PorterDuff.Mode.MULTIPLY)
        actionButton.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY))

        actionButton.setOnClickListener {
            val uploadProgress = parseProgress(this.chatLayout!!).second
            // A progress of 0 sends onFileUpload and 1 to 99 sends onFileCanceled, because 0 is
            // matched first. Anything else, including 100 and negative values, sends
            // onFileDeleted. The raw accept string goes along with the action.
            LayoutActionHelper.sendLayoutAction(actionListener, messageModel, layoutDetail, this.chatLayout!!, when (uploadProgress) {
                0 -> "onFileUpload"
                in 0..99 -> "onFileCanceled"
                else -> "onFileDeleted"
            }, acceptedType)
        }

        previewImage.setOnClickListener {
            val (filePath, uploadProgress) = parseProgress(this.chatLayout!!)
            // The file can only be opened once an upload has progress between 1 and 100, so
            // tapping an empty preview does nothing.
            if (uploadProgress in 1..100) {
                ZDUtil.openDetailView(itemView.context, File(filePath), acceptedType)
            }
        }

        bindAttachment(messageModel, layoutDetail, chatLayout)

    }


    fun bindAttachment(messageModel: ChatItem, layoutDetail: Layout, chatLayout: ChatLayout) {

        val jsonObject = JSONObject(layoutDetail.content)
        val acceptedType = jsonObject.getString("accept")

        val (filePath, uploadProgress) = parseProgress(chatLayout)

        actionButton.isClickable = messageModel.isHighlighted
        actionButton.isEnabled = messageModel.isHighlighted

        // The kind of preview is chosen by a substring of the accept string, checked in the order
        // image, video, audio. Images and videos with a path are loaded from that path through
        // Glide. Other cases show a fixed icon. The label found here is shown only while progress
        // is 0 or negative.
        val defaultBtnText = when {
            acceptedType.contains("image") -> {
                if (filePath.isNotEmpty())
                    Glide.with(previewImage).load(filePath).into(previewImage)
                else
                    previewImage.setImageResource(R.drawable.zd_file_image)
                ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.UPLOAD_IMAGE)
            }
            acceptedType.contains("video") -> {
                if (filePath.isNotEmpty())
                    Glide.with(previewImage).load(filePath).into(previewImage)
                else
                    previewImage.setImageResource(R.drawable.zd_file_video)
                ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.UPLOAD_VIDEO)
            }
            acceptedType.contains("audio") -> {
                previewImage.setImageResource(R.drawable.zd_file_music)
                ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.UPLOAD_AUDIO)
            }
            else -> {
                previewImage.setImageResource(R.drawable.zd_file)
                ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.UPLOAD_FILE)
            }
        }
        
        // An empty value is replaced by a map that holds "attachmentId", so an untouched field
        // does not show the progress bar.
        val attachmentValue = if (chatLayout.value.isNotEmpty())
            Gson().fromJson(chatLayout.value, HashMap::class.java) as HashMap<*, *>
        else
            hashMapOf("attachmentId" to "")

        // A stored value without "attachmentId" keeps the bar visible at any progress. For
        // example, {"path":"p","progress":100} still shows a full bar.
        val enableProgressBar = if (!attachmentValue.containsKey("attachmentId")) true else false
        progressBar.visibility = if (uploadProgress in 1..99 || enableProgressBar) View.VISIBLE else View.GONE
        progressBar.progress = uploadProgress

        // The buckets match the click listener: 0 gives the default label, 1 to 99 gives Cancel,
        // and 100 or more gives Remove. Negative values fall through to the default label.
        val btnText = when (uploadProgress) {
            0 -> defaultBtnText
            in 0..99 -> ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.CANCEL)
            in 100..Int.MAX_VALUE -> ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.REMOVE)
            else -> defaultBtnText
        }

        // When the message is not highlighted, the button is hidden as well as disabled.
        actionButton.visibility = if (!messageModel.isHighlighted) View.GONE else View.VISIBLE
        actionButton.text = btnText

    }

    fun rebind(messageModel: ChatItem, layoutDetail: Layout, chatLayout: ChatLayout) {
        this.chatLayout = chatLayout
        bindAttachment(messageModel, layoutDetail, chatLayout)
    }

    // Reads the stored file path and upload progress from the layout value.
    private fun parseProgress(chatLayout: ChatLayout): Pair<String, Int> {
        val fileObject = if (chatLayout.value.isNotEmpty())
            Gson().fromJson(chatLayout.value, HashMap::class.java) as java.util.HashMap<*, *>
        else
            hashMapOf("progress" to 0, "path" to "")
        val filePath = fileObject["path"].toString()
        val uploadProgress = fileObject["progress"].toString().toDouble().toInt()
        return filePath to uploadProgress
    }
}
