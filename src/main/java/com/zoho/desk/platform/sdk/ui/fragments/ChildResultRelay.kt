/*
 * Passes a received fragment result on to the fragment's child fragment manager under the same
 * key.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import android.os.Bundle
import androidx.fragment.app.clearFragmentResultListener

/**
 * Relays a received result to the child fragment manager.
 */
class ChildResultRelay(
    private val fragment: ZPlatformScreenFragment,
    private val clearAfterResult: Boolean
) : (String, Bundle) -> Unit {
    override fun invoke(requestedKey: String, resultData: Bundle) {
        fragment.childFragmentManager.setFragmentResult(requestedKey, resultData)
        // When this is set, the listener for the key is removed, so the relay fires only once per
        // registration.
        if (clearAfterResult) {
            fragment.clearFragmentResultListener(requestedKey)
        }
    }
}
