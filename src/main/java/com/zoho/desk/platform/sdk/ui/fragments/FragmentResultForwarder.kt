/*
 * Routes a fragment result pair to the screen fragment's publishResult, key first, bundle second.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import android.os.Bundle

class FragmentResultForwarder(private val screenFragment: ZPlatformScreenFragment) :
    (Pair<String, Bundle?>) -> Unit {
    override fun invoke(p1: Pair<String, Bundle?>) {
        screenFragment.publishResult(p1.first, p1.second)
    }
}
