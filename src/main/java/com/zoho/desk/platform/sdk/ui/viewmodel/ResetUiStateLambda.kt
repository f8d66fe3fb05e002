/*
 * When invoked, posts ZPUIStateType.UNRECOGNIZED to the given view model's uiState LiveData.
 */
package com.zoho.desk.platform.sdk.ui.viewmodel

import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

class ResetUiStateLambda(val viewModel: PlatformBaseViewModel) : () -> Unit {
  override fun invoke() {
    viewModel.uiState.postValue(ZPUIStateType.UNRECOGNIZED)
  }
}
