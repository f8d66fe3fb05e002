/*
 * Receives a fetched page of list data for a RecyclerListView: with load more on, it appends the
 * page to the adapter's items; otherwise it replaces them.
 */
package com.zoho.desk.platform.sdk.ui.classic.listview

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData

class ListDataCallback(private val hasLoadMore: Boolean, private val controller: RecyclerListView) :
    (ArrayList<ZPlatformContentPatternData>) -> Unit {
    override fun invoke(list: ArrayList<ZPlatformContentPatternData>) {
        if (hasLoadMore) {
            controller.adapter?.run {
                addItems(list)
            }
        } else {
            controller.adapter?.replaceItems(list)
        }
    }
}
