/*
 * Passes each newly selected tab's String tag and position to the callback; reselecting or
 * unselecting a tab does nothing.
 */
package com.zoho.desk.platform.sdk.ui.classic

import com.google.android.material.tabs.TabLayout

internal class TabSelectedListener(private val callback: (tag: String, position: Int) -> Unit) : TabLayout.OnTabSelectedListener {
    override fun onTabReselected(tab: TabLayout.Tab) = Unit
    override fun onTabSelected(tab: TabLayout.Tab) {
        // A tab whose tag is missing or is not a String is skipped without calling the callback.
        val value = tab.tag as? String ?: return
        callback(value, tab.position)
    }
    override fun onTabUnselected(tab: TabLayout.Tab) = Unit
}
