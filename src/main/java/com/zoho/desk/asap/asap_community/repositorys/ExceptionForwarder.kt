/*
 * Wraps an error lambda as a function object that passes each ZDPortalException straight through
 * to onError.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalException

class ExceptionForwarder(
    val onError: (ZDPortalException) -> Unit
): (ZDPortalException) -> Unit {
    override fun invoke(exception: ZDPortalException) {
        onError.invoke(exception)
    }

}
