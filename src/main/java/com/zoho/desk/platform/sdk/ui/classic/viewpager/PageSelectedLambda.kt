/*
 * Turns a page-selection callback into a coroutine launch: each call builds a
 * PageSelectedSuspendLambda from the stored listener, parent key, tab item and adapter, plus the
 * given position.
 */
package com.zoho.desk.platform.sdk.ui.classic.viewpager

import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.viewpager.adapter.PageFragmentAdapter
import com.zoho.desk.platform.sdk.ui.util.launch

/** Launches [PageSelectedSuspendLambda] for the selected position. */
class PageSelectedLambda(
    val binderListener: ZPlatformComponentListener,
    val parentKey: String,
    val tabViewKey: ZPlatformUIProto.ZPItem,
    val adapter: PageFragmentAdapter?,
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        // A new suspend body is made for each selection, so it carries that call's position.
        launch(PageSelectedSuspendLambda(binderListener, parentKey, tabViewKey, position, adapter))
    }
}
