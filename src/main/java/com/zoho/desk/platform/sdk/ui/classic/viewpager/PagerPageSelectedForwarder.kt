/*
 * Relays a page selection to the host's input action bridge, adding the construction-time key;
 * skipped when host or bridge is null.
 */
package com.zoho.desk.platform.sdk.ui.classic.viewpager

import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

internal class PagerPageSelectedForwarder(private val host: ZPlatformComponentListener?, private val key: String) :
    Function2<String, Int, Unit> {
    override fun invoke(id: String, position: Int) {
        host?.zPlatformInputActionBridge?.onPageSelected(id, key, position)
    }
}
