package com.zoho.desk.platform.sdk.ui.classic.viewpager

import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.viewpager.adapter.PageFragmentAdapter
import com.zoho.desk.platform.sdk.ui.util.getBundle
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body for [PageSelectedLambda]: invokes `onPageSelected` on the action bridge and
 * stores the selected page and the adapter state in the listener's bundle.
 */
class PageSelectedSuspendLambda(
    val binderListener: ZPlatformComponentListener,
    val parentKey: String,
    val data: ZPlatformUIProto.ZPItem,
    val position: Int,
    val adapter: PageFragmentAdapter?,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The bridge is told first; the position and state are saved even when there is no bridge.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Passes the item's key, not the parent key, as the page identifier.
        binderListener.zPlatformInputActionBridge?.onPageSelected(parentKey,data.key, position)
        (binderListener.getBundle())?.putInt("VIEW_PAGER_PAGE", position)
        (binderListener.getBundle())?.putParcelable("VIEW_PAGER_STATE", adapter?.saveState())
    }
}
