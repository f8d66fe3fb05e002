/*
 * Passes UI state changes to the RecyclerListView, first hiding the adapter's loader when load
 * more is enabled.
 */
package com.zoho.desk.platform.sdk.ui.classic.listview

import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class UiStateCallback(private val hasLoadMore: Boolean, private val controller: RecyclerListView) :
    (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit {
    override fun invoke(it: ZPlatformUIProtoConstants.ZPUIStateType) {
        if (hasLoadMore) controller.adapter?.setLoaderVisible(false)
        controller.renderUiState(it)
    }
}
