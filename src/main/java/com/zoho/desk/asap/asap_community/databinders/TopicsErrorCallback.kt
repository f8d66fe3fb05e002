/*
 * On a topics load failure, reports a count of zero and, for a draft binder, still runs the
 * completion callback.
 */
package com.zoho.desk.asap.asap_community.databinders

import com.zoho.desk.asap.api.ZDPortalException

class TopicsErrorCallback(private val onCount:(Int) ->Unit, private val binder: AddEditTopicBinder, private val onComplete:()->Unit): Function1<ZDPortalException,Unit> {

    override fun invoke(t: ZDPortalException) {
        onCount(0)
        if (binder.isDraft) {
            onComplete()
        }
    }


}
