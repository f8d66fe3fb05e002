package com.zoho.desk.platform.sdk.ui.classic.screens

import android.view.ViewGroup

/**
 * Binds the holder list to the given [contentChild].
 * Each item in [dataList] is associated with its respective [PatternHolder].
 * For every data item:
 *  - Creates a new item container
 *  - Stores the holder in [holdersById] for future updates
 *  - Binds the view using [bindHolder]
 *
 */

class HolderBinder(
    private val adapter: ContentPatternAdapter
) : (ViewGroup) -> Unit {

    /**
     * Appends a new container for every entry and does not clear contentChild, so calling it twice
     * duplicates the views.
     */
    override fun invoke(contentChild: ViewGroup) {
        val dataList = adapter.dataList
        dataList.withIndex().forEach { (index, data) ->

            val context = adapter.parent.context
            val itemView = SegmentViews.createContainer(context)

            contentChild.addView(itemView)

            val holder = adapter.PatternHolder(itemView)
            // The holder is stored before binding so later updateItem calls can reach it by
            // uniqueId.
            adapter.holdersById[data.uniqueId] = holder

            // index is passed as position so bindData can compare sections with the previous
            // entry.
            adapter.bindHolder(holder, index, data)
        }
    }
}
