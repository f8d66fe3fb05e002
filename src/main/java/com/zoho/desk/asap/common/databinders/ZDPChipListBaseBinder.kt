/*
 * Shows a fixed list of tag strings as chips, with no fetching or caching. Each
 * getZPlatformListData call rebuilds the rows from tags. initialize reports success and then asks
 * the list UI to render its listItem segment. Each row fills only its view keyed "zpTag".
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

open class ZDPChipListBaseBinder(
    var c: Context,
    var tags: List<String>?,
) : ZDPortalListBinder(c) {
    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        search: String?,
        isLoadMore: Boolean
    ) {
        val data = arrayListOf<ZPlatformContentPatternData>()
        // Null tags give an empty list. Ids are positions, so duplicate tags still get distinct
        // ids, e.g. ["a","a"] gives "0" and "1".
        tags?.forEachIndexed { index, s ->
            data.add(ZPlatformContentPatternData(uniqueId = index.toString(), data = s))
        }
        onListSuccess.invoke(data)
    }

    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(arguments, onSuccess, onFail, listUIHandler, navigationHandler)
        // Success is reported before the list segment render is requested.
        onSuccess.invoke()
        listUIHandler.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // Only the first view keyed "zpTag" is set, and non-string data sets null.
        items.find { it.key == "zpTag" }?.setData(data.data as? String)
        return items
    }
}
