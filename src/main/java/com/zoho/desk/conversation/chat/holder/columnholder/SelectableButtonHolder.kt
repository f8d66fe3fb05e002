/*
 * Shows one selectable button of a chat layout as a tappable row with an optional checkbox and an
 * open-link icon. bindLayout sets the label, colors and click handlers from the layout content
 * JSON. bindWithModel swaps in a new message, layout and chat layout without rewiring the
 * handlers. Both methods finish with updateViewState, which sets the selected and enabled looks
 * from chatLayout.isSelected and messageModel.isHighlighted. A tap on the row, or a user-pressed
 * checkbox change, hands the holder's current model, layout and chat layout to
 * ButtonSelectionSender.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.app.Activity
import android.graphics.Typeface
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.ChatItem
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.ButtonSelectionSender
import com.zoho.desk.conversation.chat.util.DrawableStyles
import com.zoho.desk.conversation.chat.util.ZDUtil
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.gc.gc_base.ZDThemeUtil
import org.json.JSONObject

class SelectableButtonHolder(
    var messageModel: ChatItem,
    view: View,
    val actionListener: ZDChatActionsInterface
) :RecyclerView.ViewHolder(view) {

    /**
     * Both must be set through bindLayout or bindWithModel before updateViewState or any click
     * handler runs; otherwise access throws UninitializedPropertyAccessException.
     */
    lateinit var chatLayout : ChatLayout
    lateinit var layoutDetail : Layout

    val actionButton: TextView = itemView.findViewById(R.id.button)
    var checkBox : CheckBox = itemView.findViewById(R.id.checkbox)
    var urlButtonLayout : ConstraintLayout = itemView.findViewById(R.id.url_button)
    var openUrlIcon : ImageView = itemView.findViewById(R.id.open_url)

    companion object {
        fun onUrlButtonClick(
            urlButtonLayout: ConstraintLayout,
            holder: SelectableButtonHolder,
            view: View?
        ) {
            // Disabling the row first stops repeated taps from sending the selection twice.
            // updateViewState re-enables it only while messageModel is highlighted.
            urlButtonLayout.isClickable = false
            urlButtonLayout.isEnabled  = false
            ButtonSelectionSender.sendButtonSelection(
                holder.actionListener,
                holder.messageModel,
                holder.layoutDetail,
                holder.chatLayout
            )
        }

        fun onCheckedChange(holder: SelectableButtonHolder, view: CompoundButton?, isChecked: Boolean) {
            // The isPressed check ignores changes made in code, such as the isChecked assignment
            // in updateViewState, so only a user touch sends a selection; a null view sends
            // nothing.
            if (view?.isPressed == true) {
                holder.urlButtonLayout.isSelected = isChecked
                ButtonSelectionSender.sendButtonSelection(
                    holder.actionListener,
                    holder.messageModel,
                    holder.layoutDetail,
                    holder.chatLayout
                )
            }
        }

        fun onOpenUrlClick(buttonObject: JSONObject, view: View) {
            val source = buttonObject.getString("source")
            // The cast throws ClassCastException if the view's context is not an Activity, and
            // getString throws if "source" is absent.
            ZDUtil.openCustomTab(view.context as Activity, source)
        }
    }


    fun updateViewState() {
        val content = layoutDetail.content
        val buttonObject = JSONObject(content)
        messageModel.message.chat
        // Selected buttons show bold text in their current typeface; unselected ones have the
        // typeface cleared.
        if(chatLayout.isSelected) {
            actionButton.setTypeface(actionButton.typeface, Typeface.BOLD)
        } else {
            actionButton.setTypeface(null)
        }
        // Taps are accepted only while isHighlighted is true, so a message that is not highlighted
        // still shows its selection but ignores taps.
        checkBox.isClickable = messageModel.isHighlighted
        checkBox.isChecked = chatLayout.isSelected
        urlButtonLayout.isSelected = chatLayout.isSelected
        urlButtonLayout.isEnabled = messageModel.isHighlighted
        urlButtonLayout.isClickable = messageModel.isHighlighted

    }

    fun bindWithModel(messageModel: ChatItem, layoutDetail: Layout, chatLayout: ChatLayout) {
        this.messageModel = messageModel
        this.chatLayout =  chatLayout
        this.layoutDetail =  layoutDetail
        updateViewState()
    }

    fun bindLayout(layoutDetail: Layout, chatLayout: ChatLayout) {
        this.chatLayout =  chatLayout
        this.layoutDetail =  layoutDetail
        val content = this.layoutDetail.content
        val buttonObject = JSONObject(content)
        actionButton.text = buttonObject.getString("text")
        DrawableStyles.applyTextColorSelector(
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT),
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY),
            actionButton
        )
        DrawableStyles.createStrokeSelectorBackground(
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND),
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND),
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT),
            urlButtonLayout
        )
        // These handlers read the holder's fields when clicked, so they use whatever model and
        // layout the latest bind stored.
        urlButtonLayout.setOnClickListener {
            onUrlButtonClick(urlButtonLayout, this, it)
        }
        // The checkbox is hidden for the "REPLY" action and shown for every other action value.
        checkBox.visibility = (if(buttonObject.getString("action")=="REPLY"){View.GONE} else{View.VISIBLE})
        checkBox.setOnCheckedChangeListener { view, isChecked ->
            onCheckedChange(this, view, isChecked)
        }
        openUrlIcon.setOnClickListener {
            onOpenUrlClick(buttonObject, it)
        }
        updateViewState()
    }

}
