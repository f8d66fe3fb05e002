/*
 * Adapts the portal's article feedback callback to two lambdas, calling onSuccess once the
 * feedback is posted and passing any exception to onFailure.
 */
package com.zoho.desk.asap.kb.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException

class FeedbackCallback(
        private val onSuccess: () -> Unit,
        private val onFailure: (ZDPortalException) -> Unit
    ) : ZDPortalCallback.ArticleFeedbackCallback {
        override fun onFeedbackPosted() {
            onSuccess()
        }

        override fun onException(zdPortalException: ZDPortalException) {
            onFailure(zdPortalException)
        }
    }
