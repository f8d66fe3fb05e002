/*
 * Forwards a result pair to the parent fragment's dispatchResultData when that parent is a screen
 * fragment, using an empty Bundle for null.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import android.os.Bundle

class ParentResultForwarder(private val screenFragment: ZPlatformScreenFragment) :
    (Pair<String, Bundle?>) -> Unit {
    override fun invoke(p1: Pair<String, Bundle?>) {
        (screenFragment.parentFragment as? ZPlatformScreenFragment)?.dispatchResultData(
            p1.first,
            p1.second ?: Bundle()
        )
    }
}
