/*
 * Callback that publishes a UI state type on the edit list view model's result stream as a plain
 * Failure.
 */
package com.zoho.desk.platform.sdk.ui.viewmodel

import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType
import com.zoho.desk.platform.sdk.util.Failure

internal class StateTypeEventForwarder(private val viewModel: EditListViewModel) :
    (ZPUIStateType) -> Unit {
    override fun invoke(p1: ZPUIStateType) {
        viewModel.resultSubject.onNext(Failure(p1))
    }
}
