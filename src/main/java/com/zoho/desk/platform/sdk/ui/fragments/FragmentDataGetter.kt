package com.zoho.desk.platform.sdk.ui.fragments

import kotlin.jvm.functions.Function0

/**
 * Supplies the data collected by the fragment for passing on.
 */
class FragmentDataGetter(private val fragment: ZPlatformScreenFragment) :
    Function0<Any?> {
    /**
     * May be null; callers must handle a screen with nothing to pass on.
     */
    override fun invoke(): Any? = ZPlatformScreenFragment.collectPassData(fragment)
}
