/*
 * Failure callback for the edit list view model: publishes the UI state type on its result stream
 * as FailureWithLoadMore, with the reset flag always false.
 */
package com.zoho.desk.platform.sdk.ui.viewmodel

import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType
import com.zoho.desk.platform.sdk.util.FailureWithLoadMore

internal class StateTypeForwarder(private val viewModel: EditListViewModel) :
    (ZPUIStateType) -> Unit {
    override fun invoke(p1: ZPUIStateType) {
        viewModel.resultSubject.onNext(
            FailureWithLoadMore(
                p1,
                false
            )
        )
    }
}
