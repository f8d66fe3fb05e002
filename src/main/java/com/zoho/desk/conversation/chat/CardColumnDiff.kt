package com.zoho.desk.conversation.chat

import android.os.Bundle

import androidx.recyclerview.widget.DiffUtil

import com.zoho.desk.conversation.pojo.ChatLayout

import org.json.JSONArray

/**
 * Diffs card columns by position; a column is changed when its content changes, and the selection
 * state comes from the whole card layout, so one change to it marks every column changed.
 */
class CardColumnDiff(
        private val oldList: JSONArray,
        private val newList: JSONArray,
        private val oldLayout: ChatLayout,
        private val newLayout: ChatLayout
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.length()

    override fun getNewListSize(): Int = newList.length()

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Every column is treated as the same item
        return true
    }

    private fun sameColumn(oldItemPosition: Int, newItemPosition: Int) =
        oldList.opt(oldItemPosition)?.toString() == newList.opt(newItemPosition)?.toString()

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Check if isSelected or the column content has changed
        return oldLayout.isSelected == newLayout.isSelected && sameColumn(oldItemPosition, newItemPosition)
    }

    /**
     * Returns null when selection is unchanged so DiffUtil falls back to a full rebind instead of
     * an empty payload.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val diffBundle = Bundle()

        // Check if isSelected has changed while the column content stayed the same
        if (oldLayout.isSelected != newLayout.isSelected && sameColumn(oldItemPosition, newItemPosition)) {
            diffBundle.putBoolean("itemModified", true)
        }

        return if (diffBundle.size() == 0) null else diffBundle
    }
}
