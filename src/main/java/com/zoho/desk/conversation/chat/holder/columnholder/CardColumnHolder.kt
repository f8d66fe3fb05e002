/*
 * Shows a card message whose JSON content holds rows of columns, listed in a nested RecyclerView,
 * with an optional radio button or checkbox to pick the card. bindLayout does the full setup: the
 * background, which control is visible, the listeners, the column list's adapter and layout
 * manager, and then updateSelection. bindMessage swaps in a new message, layout and chat layout
 * and reruns updateSelection only. Both controls forward user taps to ButtonSelectionSender with
 * the holder's current fields, and the controls are enabled only while the message is highlighted.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.ChatItem
import com.zoho.desk.conversation.chat.adapter.CardColumnAdapter
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.ButtonSelectionSender
import com.zoho.desk.conversation.chat.util.ZDSkipUtil
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.util.ZDColorUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import org.json.JSONArray
import org.json.JSONObject

class CardColumnHolder(messageModel: ChatItem, itemView: View, actionListener: ZDChatActionsInterface): RecyclerView.ViewHolder(itemView) {
    private val columnList : RecyclerView = itemView.findViewById(R.id.card_column_list)
    private val columnAdapter : CardColumnAdapter = CardColumnAdapter(actionListener)
    private val radioButton: RadioButton = itemView.findViewById(R.id.radio_button)
    private val checkBox : CheckBox = itemView.findViewById(R.id.checkbox)
    private val actionLayout : RelativeLayout = itemView.findViewById(R.id.action)
    private val actionListener: ZDChatActionsInterface = actionListener
    lateinit var chatLayout: ChatLayout
    lateinit var layoutDetail: Layout
    var messageModel: ChatItem = messageModel
    /**
     * Runs only after chatLayout and layoutDetail are set, since both are lateinit; bindLayout and
     * bindMessage set them first. A control is checked only when the layout is selected and the
     * message is not skipped.
     */
    fun updateSelection(){
        radioButton.isEnabled = this@CardColumnHolder.messageModel.isHighlighted
        radioButton.isClickable = this@CardColumnHolder.messageModel.isHighlighted
        radioButton.isChecked = chatLayout.isSelected && !ZDSkipUtil.isSkipped(this@CardColumnHolder.messageModel)

        checkBox.isEnabled = this@CardColumnHolder.messageModel.isHighlighted
        checkBox.isClickable = this@CardColumnHolder.messageModel.isHighlighted
        checkBox.isChecked = chatLayout.isSelected && !ZDSkipUtil.isSkipped(this@CardColumnHolder.messageModel)

        // The content is parsed on every call; a missing "source" or "rows" throws JSONException.
        val cardObject = JSONObject(layoutDetail.content)
        val rowsArray = cardObject.getJSONObject("source").getJSONArray("rows")
        val columnArray = JSONArray()
        // Flattens every row's columns into one array in row order: rows with columns [a, b] and
        // [c] give [a, b, c] for the adapter.
        for (i in 0 until rowsArray.length()) {
            // The arrangement is read but not used; a row without it still fails here
            rowsArray.getJSONObject(i).getString("arrangement")
            val arrangement = rowsArray.getJSONObject(i).getJSONArray("columns")
            for (j in 0 until arrangement.length()) {
                columnArray.put(arrangement.getJSONObject(j))
            }
        }
        columnAdapter.updateColumns(
            this@CardColumnHolder.messageModel,
            layoutDetail,
            chatLayout,
            columnArray
        )
    }
    /**
     * Inside with(messageModel) a bare this is the message, so isSkipped(this) tests the message,
     * while holder members are reached through this@CardColumnHolder.
     */
    fun bindLayout(layoutDetail: Layout, chatLayout: ChatLayout) = with(messageModel) {
        this@CardColumnHolder.chatLayout = chatLayout
        this@CardColumnHolder.layoutDetail = layoutDetail
        val chat = message.chat
        val cardObject = JSONObject(layoutDetail.content)
        val colorInt = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND)
        ZDColorUtil.createCardBgColor(colorInt, itemView)

        // Picks the view to hide. With action "REPLY" the radio button shows and the checkbox is
        // hidden. With any other action the checkbox shows and the radio button is hidden. With no
        // action the whole action area is hidden.
        val actionView: View =
            if (cardObject.has("action")){
                actionLayout.visibility = View.VISIBLE
                if (cardObject.getString("action") == "REPLY") {
                    radioButton.visibility = View.VISIBLE
                    radioButton.isChecked = this@CardColumnHolder.chatLayout.isSelected && !ZDSkipUtil.isSkipped(this)
                    radioButton.isEnabled = this@CardColumnHolder.messageModel.isHighlighted
                    radioButton.isClickable = this@CardColumnHolder.messageModel.isHighlighted
                    checkBox
                }
                else {
                    checkBox.visibility = View.VISIBLE
                    checkBox.isChecked = this@CardColumnHolder.chatLayout.isSelected && !ZDSkipUtil.isSkipped(this)
                    checkBox.isEnabled = this@CardColumnHolder.messageModel.isHighlighted
                    checkBox.isClickable = this@CardColumnHolder.messageModel.isHighlighted
                    radioButton
                }
            } else {
                actionLayout
            }
        actionView.visibility = View.GONE
        // Incoming messages never show either control, whatever the action.
        if (!cardObject.has("action") || (chat.direction == "in")) {
            checkBox.visibility = View.GONE
            radioButton.visibility = View.GONE
        }

        radioButton.setOnClickListener {
            onRadioClick(this@CardColumnHolder, it)
        }

        // The checked-change listener also fires when updateSelection sets isChecked in code;
        // onCheckChanged ignores those calls through its isPressed test.
        checkBox.setOnCheckedChangeListener { view, isChecked ->
            onCheckChanged(this@CardColumnHolder, view, isChecked)
        }
        columnList.adapter = columnAdapter
        columnList.layoutManager = LinearLayoutManager(columnList.context)
        // This call checks the controls against chatLayout.isSelected with the same skip test, so a
        // skipped card that is selected stays unchecked.
        updateSelection()
    }

    /**
     * Keeps the adapter and listeners from bindLayout and only refreshes state and columns, so
     * bindLayout must have run on this holder before.
     */
    fun bindMessage(messageModel: ChatItem, layoutDetail: Layout, chatLayout: ChatLayout) {
        this.messageModel = messageModel
        this.chatLayout = chatLayout
        this.layoutDetail = layoutDetail
        updateSelection()
    }
    companion object {
        private fun onRadioClick(holder: CardColumnHolder, view: View) {
            // isPressed is true only during a user touch, so a click not made by touch sends
            // nothing.
            if (view.isPressed) {
                val actionInterface = holder.actionListener
                val messageModel = holder.messageModel
                val layoutDetail = holder.layoutDetail
                val chatLayout = holder.chatLayout

                ButtonSelectionSender.sendButtonSelection(
                    actionInterface, messageModel, layoutDetail, chatLayout
                )
            }
        }

        private fun onCheckChanged(holder: CardColumnHolder, compoundButton: CompoundButton, isChecked: Boolean) {
            if(compoundButton.isPressed) {
                val actionInterface = holder.actionListener
                val messageModel = holder.messageModel
                val layoutDetail = holder.layoutDetail
                val chatLayout = holder.chatLayout

                ButtonSelectionSender.sendButtonSelection(
                    actionInterface, messageModel, layoutDetail, chatLayout
                )
            }
        }
    }
}
