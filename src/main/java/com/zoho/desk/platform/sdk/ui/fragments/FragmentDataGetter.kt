package com.zoho.desk.platform.sdk.ui.fragments

import android.os.Bundle


/**
 * Supplies the data collected by the fragment for passing on.
 */
class FragmentDataGetter(private val fragment: ZPlatformScreenFragment) :
    Function0<Bundle?> {
    /**
     * May be null; callers must handle a screen with nothing to pass on.
     */
    override fun invoke(): Bundle? = ZPlatformScreenFragment.collectPassData(fragment)
}
