/*
 * Failure callback for score board requests that ignores the exception.
 */
package com.zoho.desk.asap.asap_community.databinders

import com.zoho.desk.asap.api.ZDPortalException

object ScoreBoardFailureHandler : ((ZDPortalException) -> Unit) {
    
    override fun invoke(p1: ZDPortalException) {
        
    }
    
}
