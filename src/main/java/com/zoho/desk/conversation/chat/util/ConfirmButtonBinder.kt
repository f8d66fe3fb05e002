package com.zoho.desk.conversation.chat.util

import android.view.View
import android.widget.Button

import com.zoho.desk.conversation.chat.ChatItem
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.util.SelectedLayoutCounter
import com.zoho.desk.conversation.util.ZDColorUtil
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.gc.gc_base.ZDThemeUtil

internal object ConfirmButtonBinder {

    /**
     * Binds the "Confirm" button. Its label shows the count from [SelectedLayoutCounter]
     * when it is positive, its styling uses the current theme's accent colours, and its
     * visibility and clickability follow the item's highlight state.
     */
    fun bindConfirmButton(
        submitView: Button,
        messageModel: ChatItem,
        layouts: List<Layout>,
        chatLayouts: List<ChatLayout>,
        actionListener: ZDChatActionsInterface
    ) {
        // The count is recomputed on every bind, so the label follows the current selection each
        // time the item is rebound.
        val count = SelectedLayoutCounter.countSelectedLayouts(layouts, chatLayouts)
        submitView.text = if (count > 0) {
            "${ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.CONFIRM)} ($count)"
        } else {
            ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.CONFIRM)
        }

        // The same accent colour is passed for both states; the disabled state draws it at half
        // alpha.
        ZDColorUtil.createConfirmBgSelector(
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT),
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT),
            submitView
        )
        ZDColorUtil.createConfirmTextSelector(
            submitView,
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY),
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY)
        )

        val isHighlighted = messageModel.isHighlighted
        // Only a highlighted item can be clicked or seen. Otherwise the button is GONE and takes
        // up no layout space.
        submitView.isClickable = isHighlighted
        submitView.visibility = if (isHighlighted) View.VISIBLE else View.GONE
        // Selected is set only when the item is neither skipped nor highlighted, so a visible
        // button is never selected.
        submitView.isSelected = !ZDSkipUtil.isSkipped(messageModel) && !messageModel.isHighlighted

        submitView.setOnClickListener { onConfirmClicked(submitView, actionListener, messageModel, it) }
    }

    /** Disables the button after it is clicked and dispatches the "submitChoice" action. */
    fun onConfirmClicked(submitView: Button, actionListener: ZDChatActionsInterface, messageModel: ChatItem, view: View) {
        // The button stops being clickable before dispatch so a second tap cannot send
        // "submitChoice" twice. The next bind sets clickability again from the highlight state.
        submitView.isClickable = false
        ZDChatActionsInterface.ChatActionHelper.dispatchAction(
            actionListener,
            messageModel.message.chat.sessionId,
            messageModel.message.chat.messageId,
            "submitChoice"
        )
    }
}
