/*
 * Failed Result that carries a ZPUIStateType describing the error state.
 */
package com.zoho.desk.platform.sdk.util

import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

data class Failure(val errorState: ZPlatformUIProtoConstants.ZPUIStateType) : Result()
