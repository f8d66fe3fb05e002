/*
 * Builds an item view for a UI proto item through ItemViewBuilder, using the fragment's context,
 * its view model's navigation handler and its nested component listener.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ItemViewBuilder
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

class ComponentCreator(
    private val fragment: ZPlatformScreenFragment
) : (ZPlatformUIProto.ZPItem, ZPlatformComponentListener?) -> Any? {
    // The listener argument is not used; the fragment's nested component listener is passed instead.
    override fun invoke(item: ZPlatformUIProto.ZPItem, listener: ZPlatformComponentListener?): Any? {
        // Returns null without building when the fragment is not added, because requireContext
        // would throw in that case.
        return item.takeIf { fragment.isAdded }?.let {
            ItemViewBuilder.createItemView(
                it,
                fragment.requireContext(),
                fragment.viewModel?.navigationHandler,
                fragment.zPlatformNestedComponentListener
            )
        }
    }
}
