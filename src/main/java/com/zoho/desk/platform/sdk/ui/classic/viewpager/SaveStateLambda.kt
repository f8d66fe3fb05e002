/*
 * Holds a listener and an optional adapter so that each call writes the adapter's current state
 * into the listener's bundle.
 */
package com.zoho.desk.platform.sdk.ui.classic.viewpager

import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.viewpager.adapter.PageFragmentAdapter
import com.zoho.desk.platform.sdk.ui.util.getBundle

/** Stores the adapter's saved state in the listener's bundle under "VIEW_PAGER_STATE". */
class SaveStateLambda(
    val binderListener: ZPlatformComponentListener,
    val adapter: PageFragmentAdapter?,
) : () -> Unit {
    /**
     * A null bundle skips the write, and a null adapter stores null under the key.
     */
    override fun invoke() {
        (binderListener.getBundle())?.putParcelable("VIEW_PAGER_STATE", adapter?.saveState())
    }
}
