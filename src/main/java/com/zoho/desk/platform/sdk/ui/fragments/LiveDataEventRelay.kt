package com.zoho.desk.platform.sdk.ui.fragments

import androidx.lifecycle.LiveData

/**
 * Forwards a live data / observer pair to the view model's observer subject.
 */
class LiveDataEventRelay(private val fragment: ZPlatformScreenFragment) :
    Function1<Pair<LiveData<Any?>, (Any?) -> Unit>, Unit> {
    override fun invoke(event: Pair<LiveData<Any?>, (Any?) -> Unit>) {
        // Dropped silently when there is no view model or no subject yet; the observer is never
        // attached then.
        fragment.viewModel?.liveDataObserverSubject?.onNext(event)
    }
}
