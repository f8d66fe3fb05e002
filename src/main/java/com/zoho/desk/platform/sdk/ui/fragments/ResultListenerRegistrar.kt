/*
 * Subscribes to a request key: records it in the view model, calls the fragment's
 * forwardResultListener, and registers a listener that passes each result to the view model.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner

class ResultListenerRegistrar(
    private val fragment: ZPlatformScreenFragment,
    private val fragmentManager: FragmentManager,
    private val lifecycleOwner: LifecycleOwner
) : (String) -> Unit {

    override fun invoke(requestKey: String) {
        fragment.viewModel?.addSubscribedRequestKey(requestKey)
        fragment.forwardResultListener(requestKey, false)
        // The listener is tied to lifecycleOwner, so delivery waits until it is STARTED.
        fragmentManager.setFragmentResultListener(
            requestKey,
            lifecycleOwner
        ) { key, result ->
            fragment.viewModel?.onResultData(key, result)
        }
    }

}
