// Stand-in for the help-desk platform's edit-list UI handler (bundled SDK class missing from the sources), written from its callers.
package com.zoho.desk.platform.binder.core.handlers

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

/** What an edit-list (form) binder may ask of its screen. */
interface ZPlatformOnEditListUIHandler : ZPlatformOnUIHandler {
    fun updateData(data: ZPlatformContentPatternData)
    fun scrollToPosition(position: Int, shouldScroll: Boolean)
    fun refresh()
    fun requestFocusListItemUI(uniqueId: String, key: String)
    fun updateListItemVisibility(data: ZPlatformContentPatternData, visible: Boolean)
    fun updateListItemVisibility(data: List<ZPlatformContentPatternData>, visible: Boolean)
    fun updateListItemUI(uniqueId: String, viewData: ZPlatformViewData)
}
