/*
 * Callback that publishes a UI state type on the list view model's result stream as a plain
 * Failure, without a reset flag.
 */
package com.zoho.desk.platform.sdk.ui.viewmodel

import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType
import com.zoho.desk.platform.sdk.util.Failure

internal class StateTypeDispatcher(private val listViewModel: ListDataViewModel) : (ZPUIStateType) -> Unit {
    override fun invoke(p1: ZPUIStateType) {
        listViewModel.resultSubject.onNext(Failure(p1))
    }
}
