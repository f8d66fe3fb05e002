// Stand-in for the help-desk platform's bottom-sheet UI handler (bundled SDK class missing from the sources), written from its callers.
package com.zoho.desk.platform.binder.core.handlers

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

/** What a bottom-sheet list binder may ask of its sheet. */
interface ZPlatformOnBottomSheetUIHandler : ZPlatformOnUIHandler {
    fun insertData(data: ZPlatformContentPatternData, index: Int)
    fun insertData(data: ZPlatformContentPatternData)
    fun insertData(data: ArrayList<ZPlatformContentPatternData>, index: Int)
    fun insertData(data: ArrayList<ZPlatformContentPatternData>)
    fun removeData(data: ZPlatformContentPatternData)
    fun removeData(data: List<ZPlatformContentPatternData>)
    fun updateData(data: ZPlatformContentPatternData, index: Int)
    fun updateData(data: ZPlatformContentPatternData)
    fun updateData(data: ZPlatformContentPatternData, viewData: ZPlatformViewData)
    fun updateData(data: ZPlatformContentPatternData, viewDataList: List<ZPlatformViewData>)
    fun updateListItemUI(uniqueId: String, viewData: ZPlatformViewData)
    fun clearData()
    fun refresh()
    fun scrollToPosition(index: Int, hasLoadMore: Boolean)
    fun enableLoadMore(isLoadMore: Boolean)
    fun setExpanded(isExpanded: Boolean)
}
