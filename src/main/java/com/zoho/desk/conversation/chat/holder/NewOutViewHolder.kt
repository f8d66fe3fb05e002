/*
 * Renders an outgoing LAYOUT message. Text and rich-text views go into the message container with
 * bubble styling, a nested ChatAdapter list goes into columnList, and SUBMIT or Skip buttons go
 * into buttonContainer. bindContent does a full rebind. It resets the container and buttons, picks
 * a horizontal or vertical layout manager, walks the layouts in order creating views through
 * LayoutViewFactory, and finally pads columnList according to the container's first child.
 * bindPayloadUpdate is the lighter path: it only resubmits the message to the adapter and rebinds
 * the buttons. A SUBMIT button may first ask the action listener whether the input is valid, and
 * ConfirmButtonBinder then wires it.
 */
package com.zoho.desk.conversation.chat.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.adapter.ChatAdapter
import com.zoho.desk.conversation.chat.holder.view.LayoutViewFactory
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.BubbleStyleApplier
import com.zoho.desk.conversation.chat.util.ConfirmButtonBinder
import com.zoho.desk.conversation.chat.util.ZDSkipUtil
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import org.json.JSONObject

class NewOutViewHolder(
    view: View,
    actionListener: ZDChatActionsInterface
) : MessageViewHolder(view, actionListener) {

    private val columnList = itemView.findViewById<RecyclerView>(R.id.column_list)
    private val adapter = ChatAdapter(actionListener)
    /**
     * Holds the SUBMIT button at index 0 and the Skip button at index 1, as requested from
     * getOrCreateButton.
     */
    private val buttonContainer = itemView.findViewById<LinearLayout>(R.id.button_container)

    /**
     * The base container must be a LinearLayout. Any other ViewGroup makes this cast throw while
     * the holder is being constructed.
     */
    private val messageContainer = super.container as LinearLayout

    /**
     * Exposes the typed LinearLayout, so callers of container see the same instance this holder
     * adds views to.
     */
    override val container: ViewGroup
        get() = messageContainer

    override fun bindContent() {
        // Removes at most one child per bind: only index 0, and only when more than one child
        // exists. A single child is always left in place.
        if (messageContainer.childCount > 1) {
            messageContainer.removeViewAt(0)
        }
        // Clears any bubble background from a previous bind; it is reapplied below only when a
        // non-TEXT, non-HTML layout is present.
        messageContainer.background = null
        // Buttons are rebuilt from scratch on a full bind, whereas bindPayloadUpdate reuses
        // buttonContainer without clearing it.
        buttonContainer.removeAllViews()
        columnList.adapter = adapter
        val layouts = messageModel.message.layouts

        // Carousel EMOJI items do not count. For example, layouts [EMOJI carousel, TEXT] stay
        // vertical, while adding one IMAGE carousel item makes the whole list horizontal.
        val isHorizontal = layouts.any { it.arrangement == "carousel" && it.type != "EMOJI" }
        val myLinearLayoutManager = MyLinearLayoutManager(
            itemView.context,
            isHorizontal)
        columnList.layoutManager = myLinearLayoutManager

        val messageItem = messageModel.message
        val chatItem = messageItem.chat
        val layoutItems = messageItem.layouts
        val chatLayouts = messageItem.chatLayouts
        // An empty layout list hides the nested list. Nothing else below runs for non-LAYOUT
        // chats, so the container stays empty with no background.
        columnList.visibility = if (layoutItems.isEmpty()) View.GONE else View.VISIBLE
        val inflater = LayoutInflater.from(itemView.context)
        if (chatItem.type == "LAYOUT") {
            // The adapter receives the entire message and renders its own items. The loop below
            // handles only the views that live outside columnList.
            adapter.submitMessage(messageModel)
            layoutItems.forEach { layoutItem ->
                // Everything except text and HTML is drawn inside the container's bubble
                if (layoutItem.type != "TEXT" && layoutItem.type != "HTML") {
                    BubbleStyleApplier.applyBubbleStyle(
                        messageModel, messageContainer, ZDThemeUtil.getColor(
                            ZDThemeUtil.ZDColorEnum.LEFT_BUBBLE_COLOR
                        )
                    )
                }
                when {
                    layoutItem.type == "TEXT" -> {
                        val jsonObject = JSONObject(layoutItem.content)
                        val textView = LayoutViewFactory.getOrCreateTextView(
                            inflater,
                            layoutItem,
                            messageContainer,
                            textToRender = jsonObject.getString("text")
                        )
                        BubbleStyleApplier.applyBubbleStyle(
                            messageModel, textView, ZDThemeUtil.getColor(
                                ZDThemeUtil.ZDColorEnum.LEFT_BUBBLE_COLOR
                            )
                        )
                    }

                    layoutItem.type == "HTML" -> {
                        val jsonObject = JSONObject(layoutItem.content)
                        // HTML containing an image or iframe tag needs the rich text editor view.
                        // Any other HTML is rendered as styled text like a TEXT layout.
                        if (jsonObject.getString("source")
                                .contains("<img") || jsonObject.getString("source")
                                .contains("<iframe")
                        ) {
                            LayoutViewFactory.addRichTextEditor(inflater, layoutItem, messageContainer)
                        } else {
                            val textView = LayoutViewFactory.getOrCreateTextView(
                                inflater,
                                layoutItem,
                                messageContainer,
                                textToRender = jsonObject.getString("source")
                            )
                            BubbleStyleApplier.applyBubbleStyle(
                                messageModel, textView, ZDThemeUtil.getColor(
                                    ZDThemeUtil.ZDColorEnum.LEFT_BUBBLE_COLOR
                                )
                            )
                        }
                    }

                    layoutItem.type == "SUBMIT" -> {
                        val button = LayoutViewFactory.getOrCreateButton(
                            inflater,
                            layoutItem,
                            buttonContainer,
                            0
                        )
                        // Only the highlighted message asks the listener whether its input is
                        // valid. ButtonValidityCallback receives the answer for this button. Other
                        // messages skip the query and go straight to binding.
                        if (messageModel.isHighlighted) {
                            actionListener.onDataFetch(
                                messageModel.message.chat.sessionId,
                                messageModel.message.chat.messageId,
                                "isInputValid",
                                HashMap(),
                                ButtonValidityCallback(button)
                            )
                        }
                        ConfirmButtonBinder.bindConfirmButton(
                            button,
                            messageModel,
                            layoutItems,
                            chatLayouts,
                            actionListener
                        )
                    }

                    layoutItem.type == "BUTTON" -> {
                        // Only a BUTTON with id "Skip" becomes a button here. Other BUTTON layouts
                        // are left to the nested adapter.
                        if (layoutItem.id == "Skip") {
                            //Added skip button
                            val button = LayoutViewFactory.getOrCreateButton(
                                inflater,
                                layoutItem,
                                buttonContainer,
                                1
                            )

                            ZDSkipUtil.skipButton(button, messageModel, layoutItem, actionListener)

                        }
                    }
                }
            }
            val context = columnList.context
            // The padding depends on whether the container's first child is a RecyclerView. In
            // that case columnList gets a 16dp top inset; otherwise the top is 0. Horizontal
            // carousels add 16dp at the start and 8dp at the end in both cases.
            if (messageContainer.getChildAt(0) is RecyclerView) {
                if (isHorizontal) {
                    columnList.setPadding(
                        ZDUIUtil.convertDpToPxInt(16f, context),
                        ZDUIUtil.convertDpToPxInt(16f, context),
                        ZDUIUtil.convertDpToPxInt(8f, context),
                        ZDUIUtil.convertDpToPxInt(16f, context)
                    )
                } else {
                    columnList.setPadding(
                        0,
                        ZDUIUtil.convertDpToPxInt(16f, context),
                        0,
                        ZDUIUtil.convertDpToPxInt(8f, context)
                    )
                }
            } else {
                if (isHorizontal) {
                    columnList.setPadding(
                        ZDUIUtil.convertDpToPxInt(16f, context),
                        0,
                        ZDUIUtil.convertDpToPxInt(8f, context),
                        ZDUIUtil.convertDpToPxInt(16f, context)
                    )
                } else {
                    columnList.setPadding(
                        0,
                        0,
                        0,
                        ZDUIUtil.convertDpToPxInt(8f, context)
                    )
                }
            }
        }
    }

    /**
     * Partial update: it does not touch the text views, background, padding or layout manager, so
     * it assumes a prior bindContent set them up.
     */
    override fun bindPayloadUpdate() {
        val messageItem = messageModel.message
        val chat = messageItem.chat
        if (chat.type == "LAYOUT") {
            adapter.submitMessage(messageModel)
            val layouts = messageModel.message.layouts
            val chatLayouts = messageModel.message.chatLayouts
            val inflater = LayoutInflater.from(itemView.context)
            // Walks layouts in order, so when there are several SUBMIT or Skip items, each one
            // re-requests the button slot at its index.
            layouts.forEach { layoutItem ->
                if (layoutItem.type == "SUBMIT") {
                    val button = LayoutViewFactory.getOrCreateButton(
                        inflater,
                        layoutItem,
                        buttonContainer,
                        0
                    )
                    if (messageModel.isHighlighted) {
                        actionListener.onDataFetch(
                            messageModel.message.chat.sessionId,
                            messageModel.message.chat.messageId,
                            "isInputValid",
                            HashMap(),
                            ButtonValidityCallback(button)
                        )
                    }
                    ConfirmButtonBinder.bindConfirmButton(
                        button,
                        messageModel,
                        layouts,
                        chatLayouts,
                        actionListener
                    )
                } else if (layoutItem.type == "BUTTON" && layoutItem.id == "Skip") {
                    val button = LayoutViewFactory.getOrCreateButton(
                        inflater,
                        layoutItem,
                        buttonContainer,
                        1
                    )
                    ZDSkipUtil.skipButton(button, messageModel, layoutItem, actionListener)
                }
            }

        }
    }

    /**
     * Orientation is fixed when the manager is constructed, which is why bindContent builds a new
     * manager whenever it rebinds.
     */
    class MyLinearLayoutManager(context: Context, isHorizontal: Boolean) : LinearLayoutManager(
        context, if (isHorizontal) LinearLayoutManager.HORIZONTAL else LinearLayoutManager.VERTICAL, false
    )
}
