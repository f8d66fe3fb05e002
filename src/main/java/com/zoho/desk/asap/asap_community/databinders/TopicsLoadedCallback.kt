package com.zoho.desk.asap.asap_community.databinders

import com.zoho.desk.asap.api.response.DeskTopicsList

class TopicsLoadedCallback(private val onCount:(Int) ->Unit, private val binder: AddEditTopicBinder, private val onComplete:()->Unit) :Function2<DeskTopicsList,Boolean ,Unit> {

    override fun invoke(t: DeskTopicsList,p2 :Boolean) {
        // The count is reported for every response; the completion step is only for drafts.
        onCount(t.count)
        if (binder.isDraft) {
            // The lookup result is not used; onComplete runs for every draft
            t.data.none { it.id == binder.topicData?.id }.let {
                onComplete()
            }
        }

    }
}
