/*
 * Adapts an AutoCompleteItemView to a view-data callback, so that each call forwards the updated
 * data, the fixed item and the name to bindItem.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.autocomplete.AutoCompleteItemView

internal class AutocompleteBinder(
    private val autocompleteController: AutoCompleteItemView,
    private val name: String?,
    private val item: ZPlatformUIProto.ZPItem
) : (ZPlatformViewData) -> Unit {
    override fun invoke(updatedData: ZPlatformViewData) {
        // A null name is passed as an empty string, so bindItem gets a non-null name.
        autocompleteController.bindItem(updatedData, name ?: "", item)
    }
}
