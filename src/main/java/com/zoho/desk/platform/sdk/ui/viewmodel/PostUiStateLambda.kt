/*
 * Posts whatever UI state it is invoked with to the given view model's uiState LiveData.
 */
package com.zoho.desk.platform.sdk.ui.viewmodel

import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

class PostUiStateLambda(val viewModel: PlatformBaseViewModel) : (ZPUIStateType) -> Unit {
  override fun invoke(data : ZPUIStateType) {
    viewModel.uiState.postValue(data)
  }
}
