/*
 * Fills a TabLayout from view data through populateTabs, using the item, its key and the host
 * listener held since construction. Each call repopulates with the view data it receives.
 */
package com.zoho.desk.platform.sdk.ui.classic.viewpager

import com.google.android.material.tabs.TabLayout
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

internal class TabSelectionBinder(
    private val tabLayout: TabLayout,
    key: String,
    private val item: ZPlatformUIProto.ZPItem,
    private val host: ZPlatformComponentListener,
) :
    Function1<ZPlatformViewData, Unit> {
    override fun invoke(it: ZPlatformViewData) {
        // The tab key is taken from the item itself
        populateTabs(tabLayout, it, item.key, item, host)
    }
}
