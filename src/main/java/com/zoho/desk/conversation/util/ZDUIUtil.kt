/*
 * Collects view helpers for the chat screens: color lists for tinting, hiding the soft keyboard,
 * dp-to-pixel conversion, the failed-message action sheet, timestamp display and compound-drawable
 * tinting. Colors come from ZDThemeUtil and labels from ZDResourceUtil, so the sheet follows the
 * active theme and the resource labels. openBottomSheet passes the user's choice to the listener
 * through ZDChatActionsInterface.dispatchAction and then dismisses itself.
 */
package com.zoho.desk.conversation.util

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.ChatItem
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.pojo.Chat
import com.zoho.gc.gc_base.ZDThemeUtil

import kotlin.jvm.JvmStatic

internal object ZDUIUtil {

    @JvmStatic
    fun getTintColorList(color : Int): ColorStateList {
        return ColorStateList(arrayOf(intArrayOf(android.R.attr.state_enabled)), intArrayOf(color))
    }

    @JvmStatic
    fun getTintColorList1(color : Int): ColorStateList {
        return ColorStateList(arrayOf(intArrayOf(android.R.attr.state_enabled),
                intArrayOf(-android.R.attr.state_enabled)), intArrayOf(color, ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.HINT)))
    }

    /**
     * Clears focus first, then asks the input method manager to hide the keyboard for the view's
     * window, with flags set to 0.
     */
    fun closeKeyBoard(view: View) {
        view.clearFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Truncates toward zero, so 3 dp at density 1.5 gives 4 px, not 5.
     */
    fun convertDpToPxInt(dp: Float, context: Context): Int {
        return (dp * context.resources.displayMetrics.density).toInt()
    }


    /**
     * Inflates the sheet without attaching it to container, which supplies only layout params and
     * the dialog's context. Each action sends the message's session id, its message id and an
     * action name to actionListener, then dismisses the dialog.
     */
    fun openBottomSheet(messageModel: ChatItem, layoutInflater: LayoutInflater, container : ViewGroup, showDelete : Boolean, actionListener: ZDChatActionsInterface) {

        val bindingBottomSheet = layoutInflater.inflate(R.layout.zd_chat_more_action,container, false) as LinearLayout
        bindingBottomSheet.setBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND))
        val dialog = BottomSheetDialog(container.context)
        val resend = bindingBottomSheet.findViewById<TextView>(R.id.resend)

        val line = bindingBottomSheet.findViewById<View>(R.id.line)
        line.setBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.ICON_TINT))

        val messageFailed = bindingBottomSheet.findViewById<TextView>(R.id.message_failed)
        messageFailed.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.MESSAGE_FAILED)

        val messageFailedInfo = bindingBottomSheet.findViewById<TextView>(R.id.message_failed_info)
        messageFailedInfo.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.MESSAGE_FAILED_INFO)

        val delete = bindingBottomSheet.findViewById<TextView>(R.id.delete)
        delete.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.DELETE)
        delete.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.ERROR_COLOR))
        // The drawable must be set before setTextViewDrawableColor runs, because that method tints
        // whatever start drawable is already present.
        delete.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zd_delete, 0, 0, 0)
        setTextViewDrawableColor(delete, ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.ERROR_COLOR))

        // GONE also removes the row's space, leaving resend as the only action.
        if (!showDelete) {
            delete.visibility = View.GONE
        }

        delete.setOnClickListener {
            ZDChatActionsInterface.dispatchAction(actionListener, messageModel.message.chat.sessionId, messageModel.message.chat.messageId, "deleteMessage")
            dialog.dismiss()

        }


        resend.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.RESEND)
        resend.setOnClickListener{
            ZDChatActionsInterface.dispatchAction(actionListener, messageModel.message.chat.sessionId, messageModel.message.chat.messageId, "resend")
            dialog.dismiss()

        }
        resend.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        resend.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zd_resend, 0, 0, 0)
        setTextViewDrawableColor(resend, ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.ICON_TINT))
        messageFailed.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        messageFailedInfo.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))

        // The content is set before show, so the sheet opens fully built.
        dialog.setContentView(bindingBottomSheet)
        dialog.show()

    }


    /**
     * createdTime goes through convertMillisToString, so text that does not match its pattern
     * leaves the date empty.
     */
    fun setDate(date : TextView, chat: Chat) {
        date.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.HINT))
        // the status is compared, but the time is shown either way
        chat.status == "IN_PROGRESS"
        date.setText(ZDDateUtil.convertMillisToString(chat.createdTime, "hh:mm a"))

    }

    /**
     * mutate gives this view its own drawable state, so the SRC_IN filter does not spread to other
     * uses of the same resource; that filter keeps the icon's shape but paints it in color.
     */
    fun setTextViewDrawableColor(textView: TextView, color: Int) {
        // only the start (left) drawable is tinted
        val drawable = textView.compoundDrawables[0]
        if (drawable != null) {
            drawable.mutate().colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }
}
