/*
 * Turns any portal exception into a dataError UI state for the wrapped callback and drops the
 * exception's details.
 */
package com.zoho.desk.asap.asap_community.databinders

import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

class StateCallback (val callback: (ZPUIStateType) -> Unit) : (ZDPortalException) -> Unit {
    override fun invoke(it: ZDPortalException) {
        callback(ZPUIStateType.dataError)
    }
}
