/*
 * When the adapter triggers pagination, this calls loadData on the RecyclerListView with no list
 * and true, ignoring the position and last item.
 */
package com.zoho.desk.platform.sdk.ui.classic.listview

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.sdk.ui.classic.recyclerview.adapter.DataListAdapter

class LoadMoreListener(private val controller: RecyclerListView) : DataListAdapter.PaginationListener<ZPlatformContentPatternData> {
    override fun onLoadMore(position: Int, lastData: ZPlatformContentPatternData) {
        controller.loadData(null, true)
    }
}
