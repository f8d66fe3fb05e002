/*
 * Handles a portal exception by ignoring it, and exposes one shared companion instance for reuse.
 */
package com.zoho.desk.asap.asap_community.databinders

import com.zoho.desk.asap.api.ZDPortalException

class ErrorHandler : (ZDPortalException) -> Unit {
    override fun invoke(it: ZDPortalException) = Unit

    companion object {
        val instance = ErrorHandler()
    }
}
