/*
 * Turns any portal exception into a dataError UI state passed to onStateChange.
 */
package com.zoho.desk.asap.asap_community.databinders

import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class DataErrorNotifier(private val onStateChange : ((ZPlatformUIProtoConstants.ZPUIStateType) -> Unit)) : ((ZDPortalException) -> Unit){
    /**
     * The exception's content is ignored, so every failure maps to the same state.
     */
    override fun invoke(it: ZDPortalException) {
        onStateChange(ZPlatformUIProtoConstants.ZPUIStateType.dataError)
    }
}
