/*
 * Holds an error text row styled once, at creation, with the theme's error colour and a leading
 * error icon tinted to match. It is open, so subclasses keep this styling.
 */
package com.zoho.desk.conversation.chat.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDThemeUtil

open class ErrorHolder(view : View) : RecyclerView.ViewHolder(view){

    val errorView: TextView = itemView.findViewById(R.id.error_message)

    init {
        errorView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.ERROR_COLOR))
        errorView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zd_ic_error, 0, 0, 0)
        ZDUIUtil.setTextViewDrawableColor(errorView,ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.ERROR_COLOR))
    }
}
