/*
 * Adapts a list of time zone strings for a dialog list and narrows it by a case-insensitive
 * substring search. getView inflates or reuses a row, shows the string and forwards clicks to
 * itemClickListener with the row position and dialog, so that listener must be set before any row
 * is clicked. The filter keeps its own copy of the full list. publishResults clears the adapter,
 * re-adds the matches and shows errorView when none match.
 */
package com.zoho.desk.conversation.util

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import com.zoho.desk.conversation.R
import com.zoho.gc.gc_base.ZDThemeUtil
import java.util.Locale

class TimeZoneAdapter(context: Context, objects: ArrayList<String>, errorInfo: TextView) : ArrayAdapter<String>(context, 0, objects) {
    private var filter: ItemFilter<String>? = null
    val items: List<String>
    private val errorView: TextView
    // to set Listener for click event.
    var itemClickListener: DialogInterface.OnClickListener? = null
    // dialog handed to the click listener.
    var dialog: AlertDialog? = null
    override fun getItem(position: Int): String {
        return items[position]
    }

    override fun getCount(): Int {
        return items.size
    }

    /**
     * Ids come from the string hash, so equal strings share an id.
     */
    override fun getItemId(position: Int): Long {
        return items[position].hashCode().toLong()
    }


    override fun getView(i: Int, convertView: View?, parent: ViewGroup): View {
        var returnView = convertView
        if (returnView == null) {
            returnView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.zd_chat_time_zone_item, parent, false)
        }
        val textView = returnView!!.findViewById<View>(R.id.time_zone_text) as TextView
        textView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        textView.text = items[i]
        returnView.tag = items[i]
        // The position is the one within the current filtered list, not the full list.
        returnView.setOnClickListener { v -> onItemViewClicked(i, v) }
        return returnView
    }

    private fun onItemViewClicked(position: Int, view: View) {
        // handling click.
        itemClickListener!!.onClick(dialog, position)
    }


    override fun getFilter(): Filter {
        // Created on first request from items as they are at that moment; later calls reuse it.
        if (filter == null) {
            filter = ItemFilter<String>(items)
        }
        return filter as ItemFilter<String>
    }

    inner class ItemFilter<T>(list: List<T>?) : Filter() {
        /**
         * This copy survives the clear in publishResults, so each new search still runs over the
         * full list.
         */
        private val originalItems = ArrayList<T>()

        init {
            synchronized(this) {
                originalItems.addAll(list!!)
            }
        }

        override fun performFiltering(chars: CharSequence): FilterResults {
            // Example: typing KOL lowercases to kol and keeps Asia/Kolkata.
            val text = chars.toString().lowercase(Locale.getDefault())
            val result = FilterResults()
            // An empty query restores every original item.
            if (text.length > 0) {
                val filteredList = ArrayList<T>()
                for (item in originalItems) {
                    if (item.toString().lowercase(Locale.getDefault()).contains(text)) {
                        filteredList.add(item)

                    }
                }
                result.count = filteredList.size
                result.values = filteredList
            } else {
                synchronized(this) {
                    result.values = originalItems
                    result.count = originalItems.size
                }
            }
            return result
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            val filtered = results.values as ArrayList<T>
            notifyDataSetChanged()
            errorView.setVisibility(if (filtered.isEmpty()) View.VISIBLE else View.GONE)
            // clear and add change the list passed in as objects, which items refers to, so
            // getCount and getItem follow the filtered contents.
            clear()
            for (item in filtered) {
                add(item as String)
            }
            notifyDataSetInvalidated()
        }
    }

    init {
        items = objects
        this.errorView = errorInfo
    }

}
