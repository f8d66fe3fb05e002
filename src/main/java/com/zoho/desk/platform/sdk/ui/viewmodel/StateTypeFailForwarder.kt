/*
 * Failure callback for a list load: publishes the UI state type on the list view model's result
 * stream as FailureWithLoadMore, tagged with the constructor's reset flag.
 */
package com.zoho.desk.platform.sdk.ui.viewmodel

import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType
import com.zoho.desk.platform.sdk.util.FailureWithLoadMore

internal class StateTypeFailForwarder(private val listViewModel: ListDataViewModel, private val reset: Boolean) :
    (ZPUIStateType) -> Unit {
    override fun invoke(p1: ZPUIStateType) {
        listViewModel.resultSubject.onNext(FailureWithLoadMore(p1, reset))
    }
}
