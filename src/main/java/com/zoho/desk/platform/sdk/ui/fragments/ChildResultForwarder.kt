package com.zoho.desk.platform.sdk.ui.fragments

import android.os.Bundle

/**
 * Handles the result delivered for the child fragment request key.
 */
class ChildResultForwarder(
    private val childFragmentRequestKey: String,
    private val fragment: ZPlatformScreenFragment
) : (String, Bundle) -> Unit {
    /**
     * Results for any other key are ignored, so this can be registered broadly and react only to
     * its own child key.
     */
    override fun invoke(requestKey: String, bundle: Bundle) {
        if (requestKey != childFragmentRequestKey) return
        fragment.onFragmentResult(childFragmentRequestKey, bundle)
    }

}
