/*
 * Turns a list-fetch failure callback into an emission of FailureWithLoadMore on the view model's
 * resultSubject. The emission carries the failed UI state and the forceReload flag.
 */
package com.zoho.desk.platform.sdk.ui.viewmodel

import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import com.zoho.desk.platform.sdk.util.FailureWithLoadMore

class UiStateFailHandler(
    private val viewModel: BottomSheetViewModel,
    private val forceReload: Boolean
) : Function1<ZPlatformUIProtoConstants.ZPUIStateType, Unit> {

    override fun invoke(uiState: ZPlatformUIProtoConstants.ZPUIStateType) {
        viewModel.resultSubject.onNext(FailureWithLoadMore(uiState, forceReload))
    }
}
