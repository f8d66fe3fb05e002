// Stands in for the UI platform's missing tab style listener: styles the selected tab with the tab view's selected pattern and the others with its first pattern; written from its caller.
package com.zoho.desk.platform.sdk.ui.classic.viewpager

import com.google.android.material.tabs.TabLayout
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

internal class SelectedTabStyleListener(
    private val selectedItem: ZPlatformUIProto.ZPItem?,
    private val listener: ZPlatformComponentListener?,
    private val defaultItem: ZPlatformUIProto.ZPItem?
) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab?) {
        (selectedItem ?: defaultItem)?.let { styleTab(it, tab, listener) }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        defaultItem?.let { styleTab(it, tab, listener) }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {}
}
