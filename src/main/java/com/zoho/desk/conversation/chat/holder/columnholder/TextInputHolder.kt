/*
 * Binds one text input row of a chat message. The layout JSON's type decides the keyboard, hint,
 * decimal filter and any prefilled text. bindLayout does the full setup and attaches a TextWatcher
 * only while the message is highlighted. Each changed text is then sent to the action listener as
 * an "onTextChanged" action carrying the layout id and the new value. bindLayoutWithModel later
 * swaps in a new message, layout and stored value and refreshes enabled state and text, leaving
 * the input type and filters from bindLayout in place.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.ChatItem
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.DecimalInputFilter
import com.zoho.desk.conversation.chat.util.DrawableStyles
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import org.json.JSONObject

internal class TextInputHolder(
    var messageModel: ChatItem,
    view: View,
    val actionListener: ZDChatActionsInterface
) : RecyclerView.ViewHolder(view) {
    /**
     * Holds the stored value; the watcher compares typed text against it, and both binds write it
     * into the box.
     */
    var chatLayout: ChatLayout? = null
    var layoutDetail: Layout? = null
    val inputBox: EditText
    init {
        inputBox = itemView.findViewById(R.id.input_box)
    }

    fun bindLayout(layoutDetail : Layout, chatLayout: ChatLayout) {
        this.layoutDetail = layoutDetail
        this.chatLayout = chatLayout
        val jsonObject = JSONObject(this.layoutDetail?.content)
        val type = jsonObject.getString("type")
        val message = messageModel.message.chat
        // All five flags follow the highlight, so a row that is not highlighted can't be focused,
        // tapped or typed into.
        inputBox.setClickable(messageModel.isHighlighted)
        inputBox.setFocusable(messageModel.isHighlighted)
        inputBox.setEnabled(messageModel.isHighlighted)
        inputBox.setSelected(messageModel.isHighlighted)
        inputBox.setFocusableInTouchMode(messageModel.isHighlighted)
        val stateDrawable = DrawableStyles.createStrokeSelectorBackground(
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND),
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND), ZDThemeUtil.getColor(
                ZDThemeUtil.ZDColorEnum.COLOR_ACCENT
            ), inputBox
        )
        inputBox.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        inputBox.setHintTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.HINT))
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(textData: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Reads the holder's current messageModel and chatLayout, so after
                // bindLayoutWithModel swaps them the checks use the new ones.
                if (messageModel.isHighlighted) {
                    // Text equal to the stored value sends nothing; setText also fires a
                    // TextWatcher, so writing the stored value back during a bind is not reported
                    // again.
                    if (this@TextInputHolder.chatLayout?.value != textData.toString()) {
                        val data: HashMap<String, Any> = HashMap()
                        // A null layout gives an empty id rather than null.
                        data["layoutId"] = this@TextInputHolder.layoutDetail?.id ?: ""
                        data["value"] = textData.toString()
                        actionListener.onAction(
                            messageModel.message.chat.sessionId,
                            messageModel.message.chat.messageId,
                            "onTextChanged",
                            data
                        )
                    }
                }
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        }
        // Rows that are not highlighted get no watcher, so nothing shown in them is reported.
        if (messageModel.isHighlighted) {
            inputBox.addTextChangedListener(textWatcher)
        }
        // textVal is what the box finally shows; only the URL branch changes it.
        var textVal = this.chatLayout?.value
        when {
            // TEXT keeps the box's current input type, sets its text directly and returns early,
            // skipping the final setText.
            type.equals("TEXT") -> {
                inputBox.setText(this.chatLayout?.value)
                inputBox.setHint(ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.TEXT_PLACEHOLDER))
                return
            }
            type.equals("EMAIL") -> {
                inputBox.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                inputBox.setHint(ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.EMAIL_PLACEHOLDER))
            }
            type.equals("NUMBER") -> {
                inputBox.setHint(ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.TEXT_PLACEHOLDER))
                val step = jsonObject.getString("step")
                // Step "0" allows whole numbers only and "any" allows decimals with no filter. Any
                // other step adds a DecimalInputFilter built from the step as an integer, or from
                // 1 when it is not one: "2" gives 2 and "0.5" gives 1.
                if (step.equals("0")) {
                    inputBox.setInputType(InputType.TYPE_CLASS_NUMBER)
                } else {
                    val isAnyStep = step.equals("any")
                    inputBox.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                    if (!isAnyStep)
                        inputBox.setFilters(arrayOf<InputFilter>(DecimalInputFilter((step.toIntOrNull() ?: 1))));
                }
            }
            type.equals("CURRENCY") -> {
                val step = jsonObject.getString("step")
                if (step.equals("0")) {
                    inputBox.setInputType(InputType.TYPE_CLASS_NUMBER)
                } else {
                    val isAnyStep = step.equals("any")
                    inputBox.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                    if (!isAnyStep)
                        inputBox.setFilters(arrayOf<InputFilter>(DecimalInputFilter((step.toIntOrNull() ?: 1))));
                }
                // Unlike NUMBER, CURRENCY requires a labels object, since getJSONObject throws
                // when it is missing; its currency entry, when present, goes into the placeholder.
                val labels = jsonObject.getJSONObject("labels")
                if (labels.has("currency")) {
                    val currency = labels.getString("currency")
                    inputBox.setHint(ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.CURRENCY_PLACEHOLDER,currency))
                } else {
                    inputBox.setHint(ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.TEXT_PLACEHOLDER))
                }

            }
            type.equals("URL") -> {
                inputBox.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI)
                inputBox.setHint(ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.URL_PLACEHOLDER))
                if (this.chatLayout?.value?.isEmpty() == true) {
                    textVal = "https://"
                }
            }
            else -> {
                // Unknown types get plain text input with the generic placeholder.
                inputBox.setInputType(InputType.TYPE_CLASS_TEXT)
                inputBox.setHint(ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.TEXT_PLACEHOLDER))
            }
        }
        inputBox.setText(textVal)

    }

    /**
     * Input type, filters, hint and the watcher stay as bindLayout set them; only the models,
     * flags and text change here.
     */
    fun bindLayoutWithModel(messageModel: ChatItem, layoutDetail: Layout, chatLayout: ChatLayout) {
        this.messageModel = messageModel
        this.layoutDetail = layoutDetail
        this.chatLayout = chatLayout
        val messageItem = messageModel.message.chat
        val jsonObject = JSONObject(layoutDetail.content)
        val type = jsonObject.getString("type")
        inputBox.setClickable(messageModel.isHighlighted)
        inputBox.setFocusable(messageModel.isHighlighted)
        inputBox.setEnabled(messageModel.isHighlighted)
        inputBox.setSelected(messageModel.isHighlighted)
        inputBox.setFocusableInTouchMode(messageModel.isHighlighted)
        if (type.equals("TEXT")) {
            // For TEXT, an editable box grows without limit; a disabled one moves the cursor to
            // the start and shows at most 5 lines.
            inputBox.maxLines = if (inputBox.isClickable) Integer.MAX_VALUE else {
                inputBox.setSelection(0)
                5
            }
        }

        // A focused box keeps what the user is typing instead of being reset to the stored value.
        if(!inputBox.isFocused) {
            inputBox.setText(this.chatLayout?.value)
        }
    }
}
