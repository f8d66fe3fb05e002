package com.zoho.desk.platform.sdk.ui.fragments


/**
 * Supplies the fragment's current view state.
 */
class ViewModelAccessor(private val fragment: ZPlatformScreenFragment) :
    Function0<Any?> {
    /**
     * Null both when no state exists and when the state itself is null.
     */
    override fun invoke(): Any? = fragment.viewState
}
