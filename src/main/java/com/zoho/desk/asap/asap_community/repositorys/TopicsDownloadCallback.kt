/*
 * Receives a downloaded page of community topics and turns it into TopicEntity objects. It then
 * hands them to the onTopicsLoaded callback, together with paging hints and the page token it was
 * built with. A download failure goes to onError instead.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.DeskTopicsList
import com.zoho.desk.asap.asap_community.entities.TopicEntity

class TopicsDownloadCallback(
    private val onTopicsLoaded: (
        List<TopicEntity>,
        isServerPagination: Boolean?,
        isLocalPagination: Boolean?,
        nextPageKey: String?
    ) -> Unit,
    private val gsonHolder: CommunityRepository,
    private val pageToken: String?,
    val onError: (ZDPortalException) -> Unit
) : ZDPortalCallback.CommunityTopicsCallback {

    /**
     * The subclass keeps the full generic type List<TopicEntity> at runtime, which Gson needs in
     * order to know the element class of the list.
     */
    class TopicListTypeToken : TypeToken<List<TopicEntity>>() {}

    override fun onCommunityTopicsDownloaded(topicsList: DeskTopicsList) {

        // Converts the API models into entity models through a JSON round trip.
        val topicEntityList: List<TopicEntity> =
            gsonHolder.serializer.fromJson(
                gsonHolder.serializer.toJson(topicsList.data),
                TopicListTypeToken().type
            )

        // A page of exactly 25 topics is reported as possibly having more on the server, while 24
        // or 26 are not. Local paging is always false, and the page token is passed on unchanged.
        onTopicsLoaded(topicEntityList, topicsList.data.size == 25, false, pageToken)
    }

    /**
     * The exception is forwarded as it is, and onTopicsLoaded is not called for this request.
     */
    override fun onException(exception: ZDPortalException) {
        onError(exception)
    }
}
