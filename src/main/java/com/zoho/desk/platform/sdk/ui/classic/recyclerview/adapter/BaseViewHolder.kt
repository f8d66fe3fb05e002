/*
 * View holder that stores whatever it is bound to, null included, but calls bindData only for
 * non-null data.
 */
package com.zoho.desk.platform.sdk.ui.classic.recyclerview.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var data: T? = null

    abstract fun bindData(data: T)

    open fun bind(data: T?) {
        this.data = data
        data?.let {
            bindData(it)
        }
    }
}
