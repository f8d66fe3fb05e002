/*
 * Renders one attachment choice (image, video or audio) inside a chat column and lets the user
 * pick it with a radio button for REPLY actions or a check box otherwise. bindDetails reads the
 * label and action from the layout's JSON content, wires the listeners and shows a type icon when
 * no local copy exists. Both bindDetails and bind then call refreshState, which syncs the
 * selection control with the ChatLayout and, if the file filesDir/appId/layoutId is on disk, shows
 * it. refreshState dereferences layoutDetail and chatLayout with !!, so a bind method must run
 * first. Selections go out through ButtonSelectionSender, and item taps go to actionListener as
 * "openDetailView".
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.ChatItem
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.ButtonSelectionSender
import com.zoho.desk.conversation.chat.util.ZDSkipUtil
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.util.ZDColorUtil
import com.zoho.gc.gc_base.ZDThemeUtil

import java.io.File

import org.json.JSONObject

internal class AttachmentViewHolder(
    private var messageModel: ChatItem,
    view: View,
    private val actionListener: ZDChatActionsInterface
) : RecyclerView.ViewHolder(view) {


    /**
     * Set by bind and bindDetails, and read with !! by the click handlers, the Glide listener and
     * refreshState.
     */
    private var chatLayout: ChatLayout? = null
    private var layoutDetail: Layout? = null
    private val image = itemView.findViewById<ImageView>(R.id.image)
    val loader: ProgressBar = itemView.findViewById<ProgressBar>(R.id.loader)
    val preview: ImageView = itemView.findViewById<ImageView>(R.id.preview)
    private val description = itemView.findViewById<TextView>(R.id.description)
    private val gradient = itemView.findViewById<ImageView>(R.id.gradient)
    private val radioButton = itemView.findViewById<RadioButton>(R.id.radio_button)
    private val checkBox = itemView.findViewById<CheckBox>(R.id.checkbox)

    /**
     * True selects the radio button and false the check box; only bindDetails updates it, so bind
     * keeps the value from the last bindDetails.
     */
    private var isReply = true

    /**
     * Reports a tap on the whole item; the position sent is absoluteAdapterPosition minus one when
     * isChatView is true, e.g. adapter position 3 becomes 2, and isClickable mirrors whether the
     * message is highlighted.
     */
    private fun onOpenDetailClick(isChatView: Boolean, layoutDetail: Layout) {
        val map = hashMapOf<String, Any>(
            "type" to layoutDetail.type,
            "position" to (absoluteAdapterPosition - if (isChatView)
                1 else 0),
            "isClickable" to messageModel.isHighlighted
        )
        actionListener.onAction(
            messageModel.message.chat.sessionId,
            messageModel.message.chat.messageId, "openDetailView", map
        )
    }

    private fun onPreviewClick(view: View) {
        // isPressed is true only for a touch by the user, so programmatic state changes do not
        // send a selection.
        if (view.isPressed) {
            ButtonSelectionSender.sendButtonSelection(actionListener, messageModel, layoutDetail!!, chatLayout!!)
        }
    }

    private fun onCheckedChanged(compoundButton: CompoundButton, b: Boolean) {
        // Setting isChecked in refreshState fires this listener too; the isPressed check keeps
        // those programmatic changes from sending a selection.
        if (compoundButton.isPressed) {
            ButtonSelectionSender.sendButtonSelection(actionListener, messageModel, layoutDetail!!, chatLayout!!)
        }
    }

    private fun loadImage(url: String) {
        // RESOURCE caches only the transformed image on disk, not the source file.
        val requestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        Glide.with(image)
            .load(url)
            .apply(requestOptions)
            .transform(CenterCrop(), RoundedCorners(18))
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any,
                    target: Target<Drawable>,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // Success and failure are handled alike: the spinner hides, and the overlay
                    // hides unless the attachment is a video, where it stays as the play icon.
                    loader.visibility = View.GONE
                    if (layoutDetail!!.type != "VIDEO") {
                        preview.visibility = View.GONE
                    }
                    // Returning false lets Glide still place the drawable into the ImageView.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    loader.visibility = View.GONE
                    if (layoutDetail!!.type != "VIDEO") {
                        preview.visibility = View.GONE
                    }
                    // Returning false leaves the failure handling of the target to Glide.
                    return false
                }
            })
            .into(image)
    }

    /**
     * Swaps in a new message without re-reading the JSON content, so isReply, the label and the
     * listeners stay as the last bindDetails left them.
     */
    fun bind(messageModel: ChatItem, layoutDetail: Layout, chatLayout: ChatLayout) {
        this.chatLayout = chatLayout
        this.layoutDetail = layoutDetail
        this.messageModel = messageModel
        refreshState()
    }


    fun bindDetails(isChatView: Boolean, layoutDetail: Layout, chatLayout: ChatLayout) {
        this.chatLayout = chatLayout
        this.layoutDetail = layoutDetail
        // Throws JSONException if the content is not valid JSON or lacks "text" or "action".
        val detail = JSONObject(layoutDetail.content)
        val text = detail.getString("text")
        // Any action other than exactly "REPLY" yields the multi-select check box.
        isReply = detail.getString("action") == "REPLY"

        description.setTextColor(
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY)
        )
        ZDColorUtil.createCarouselBg(
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND), description
        )

        description.text = text
        itemView.setOnClickListener { onOpenDetailClick(isChatView, layoutDetail) }

        if (isReply) {
            radioButton.visibility = View.VISIBLE
            checkBox.visibility = View.GONE //checkbox
        } else {
            checkBox.visibility = View.VISIBLE //checkbox
            radioButton.visibility = View.GONE
        }

        radioButton.setOnClickListener(::onPreviewClick)
        checkBox.setOnCheckedChangeListener(::onCheckedChanged)

        // Shown first so the type icon or, later, the play overlay can appear; the Glide listener
        // hides it again for images.
        preview.visibility = View.VISIBLE
        val file = File(
            File(preview.context.filesDir.absolutePath, messageModel.message.chat.appId).absolutePath,
            layoutDetail.id
        )
        // Without a local copy, any image Glide left from a recycled item is cleared and a generic
        // icon for the type is shown, with IMAGE and unknown types sharing the image icon.
        if (!file.exists()) {
            Glide.with(image).clear(image)
            val previewIcon = when (layoutDetail.type) {
                "VIDEO" -> R.drawable.zd_attachment_video_type
                "AUDIO" -> R.drawable.zd_attachment_audio_type
                else -> R.drawable.zd_attachment_image_type
            }
            preview.setImageResource(previewIcon)
        }
        refreshState()
    }

    fun getLayoutDetail(): Layout? {
        return layoutDetail
    }

    fun refreshState() {
        // Parsed only to validate that the layout content carries a source
        JSONObject(layoutDetail!!.content).getString("source")
        if (isReply) {
            // Checked only if the layout is selected and the message is not skipped, e.g.
            // isSelected true on a skipped message shows unchecked; only highlighted messages
            // accept input.
            radioButton.isChecked = chatLayout!!.isSelected && !ZDSkipUtil.isSkipped(messageModel)
            radioButton.isEnabled = messageModel.isHighlighted
            radioButton.isClickable = messageModel.isHighlighted
        } else {
            checkBox.isChecked = chatLayout!!.isSelected && !ZDSkipUtil.isSkipped(messageModel)
            checkBox.isEnabled = messageModel.isHighlighted
            checkBox.isClickable = messageModel.isHighlighted
        }

        val file = File(
            File(preview.context.filesDir.absolutePath, messageModel.message.chat.appId).absolutePath,
            layoutDetail!!.id
        )
        // Nothing is loaded when the file is absent, and types other than VIDEO, IMAGE and AUDIO
        // are left as they are even when it exists.
        if (file.exists()) {
            when (layoutDetail!!.type) {
                "VIDEO", "IMAGE" -> {
                    loadImage(file.absolutePath)
                    // Hidden at once rather than waiting for the Glide result.
                    loader.visibility = View.GONE
                    val previewIcon = when (layoutDetail!!.type) {
                        "VIDEO" -> {
                            R.drawable.zd_baseline_play_circle_filled_24
                        }
                        else -> {
                            R.drawable.zd_attachment_image_type
                        }
                    }
                    // The play icon stays over videos; for images this icon is hidden once Glide
                    // reports its result.
                    preview.setImageResource(previewIcon)
                }
                "AUDIO" -> {
                    loader.visibility = View.GONE
                    // Audio has no thumbnail, so fixed artwork replaces it and the overlay is
                    // hidden.
                    image.setImageResource(R.drawable.zd_audio_preview)
                    preview.visibility = View.GONE
                }
            }
        }
    }
}
