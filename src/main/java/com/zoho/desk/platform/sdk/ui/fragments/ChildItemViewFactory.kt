package com.zoho.desk.platform.sdk.ui.fragments

import android.view.View
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ItemViewBuilder
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

/**
 * Builds the view of a child item while the fragment is attached, falling back
 * to the fragment's nested component listener when none is given.
 */
class ChildItemViewFactory(private val fragment: ZPlatformScreenFragment) :
    Function2<ZPlatformUIProto.ZPItem, ZPlatformComponentListener?, View?> {
    override fun invoke(
        childItem: ZPlatformUIProto.ZPItem,
        listener: ZPlatformComponentListener?
    ): View? {
        // requireContext throws on a detached fragment, so the check must stay first.
        if (!fragment.isAdded) return null
        // A missing view model passes a null navigation handler rather than skipping the build.
        return ItemViewBuilder.createItemView(
            childItem,
            fragment.requireContext(),
            fragment.viewModel?.navigationHandler,
            listener ?: fragment.zPlatformNestedComponentListener
        )
    }
}
