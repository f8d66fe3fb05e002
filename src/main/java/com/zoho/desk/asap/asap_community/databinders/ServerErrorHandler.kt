/*
 * Bridges a UI failure state back into the topic details binder as a portal exception.
 */
package com.zoho.desk.asap.asap_community.databinders

import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class ServerErrorHandler(private val binder : TopicDetailsBinder, private val onFail : ((ZPlatformUIProtoConstants.ZPUIStateType) -> Unit)) :
    ((ZPlatformUIProtoConstants.ZPUIStateType) -> Unit) {
    override fun invoke(it: ZPlatformUIProtoConstants.ZPUIStateType) {
        // The incoming state is ignored, and a new "Server exception" exception goes through the
        // binder's invokeOnFail together with onFail.
        binder.invokeOnFail(onFail,ZDPortalException("Server exception"))
    }


}
