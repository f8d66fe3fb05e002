/*
 * Failed Result with an error state and a load-more flag. Its toString prints it as Failure(...),
 * not by its class name.
 */
package com.zoho.desk.platform.sdk.util

import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

data class FailureWithLoadMore(val errorState: ZPlatformUIProtoConstants.ZPUIStateType, val isLoadMore: Boolean) : Result() {
    override fun toString(): String = "Failure(errorState=$errorState, isLoadMore=$isLoadMore)"
}
