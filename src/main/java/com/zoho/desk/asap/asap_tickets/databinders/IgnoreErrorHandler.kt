/*
 * An error callback that drops the exception. The shared INSTANCE is passed wherever a failure
 * needs no handling.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import com.zoho.desk.asap.api.ZDPortalException

// A simple class for ignoring errors
    class IgnoreErrorHandler : (ZDPortalException) -> Unit {

        override fun invoke(error: ZDPortalException) {}
        companion object {
            val INSTANCE = IgnoreErrorHandler()
        }
    }
