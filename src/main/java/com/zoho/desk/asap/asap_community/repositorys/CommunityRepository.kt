/*
 * Serves community categories, topics, drafts, comments, followers and user achievements by
 * calling the portal community and users APIs and passing every answer to onSuccess/onFailure
 * lambdas. Root categories and topics are also kept in a local database. Stored rows can be
 * reported first, flagged as cached, and the network answer follows. For categories, the network
 * answer first rewrites the table and only what the table then holds is reported. Drafts, the
 * community preference and visibleCategories live in memory on this object, so they last only as
 * long as the one instance handed out by CommunityRepositoryProvider. The callback classes of this
 * package write through database and convert entities with gson.
 */
package com.zoho.desk.asap.asap_community.repositorys

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalCommunityAPI
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalUsersAPI
import com.zoho.desk.asap.api.response.ASAPGameAchievement
import com.zoho.desk.asap.api.response.ASAPUser
import com.zoho.desk.asap.api.response.ASAPUsersList
import com.zoho.desk.asap.api.response.CommunityCategoriesList
import com.zoho.desk.asap.api.response.CommunityCategory
import com.zoho.desk.asap.api.response.CommunityPreference
import com.zoho.desk.asap.api.response.CommunityTopic
import com.zoho.desk.asap.api.response.DeskTopicsList
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil
import com.zoho.desk.asap.asap_community.entities.CommunityCategoryEntity
import com.zoho.desk.asap.asap_community.entities.CommunityTopicCommentEntity
import com.zoho.desk.asap.asap_community.entities.TopicEntity
import com.zoho.desk.asap.asap_community.localdata.DeskCommunityDatabase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class CommunityRepository(val context: Context) {

    val database: DeskCommunityDatabase = DeskCommunityDatabase.getInstance(context)
    val prefUtil: ZohoDeskPrefUtil = ZohoDeskPrefUtil.getInstance(context)
    /**
     * Postable root categories, rebuilt by loadRootCategories only after a non-empty network load
     * while the user is signed in; otherwise it keeps its previous contents, empty at first.
     */
    var visibleCategories: ArrayList<CommunityCategoryEntity>
    val gson = Gson()
    /**
     * Drafts gathered over the pages loaded by fetchDrafts and edited by updateDrafts; count is
     * the server total, which can exceed data.size while pages remain.
     */
    private var drafts: DeskTopicsList = DeskTopicsList()
    /**
     * Stored after the first download by fetchTopicTypes and never cleared here, so later calls
     * answer without a request.
     */
    var preference: CommunityPreference? = null

    val serializer = Gson()

    /**
     * Only loadRootCategories adds to it.
     */
    private val disposables = CompositeDisposable()

    @JvmField var usersList: ASAPUsersList? = null

    /**
     * Set by the first drafts answer, empty or not; from then on fetchDrafts(1, ...) answers from
     * drafts instead of the network.
     */
    private var draftsLoaded = false

    companion object {
        val factory = CommunityRepositoryProvider()
        /**
         * Written by the provider on first use and never reset here.
         */
        private var instance: CommunityRepository? = null

    }

    class CommunityRepositoryProvider {
        /**
         * The first call builds the repository and stores it; later calls return that instance and
         * ignore the context passed.
         */
        fun getInstance(context: Context) = instance ?: CommunityRepository(context)
                .apply {
                    instance = this
                }
    }

    init {
        visibleCategories = arrayListOf()
    }

    fun loadRootCategories(
        onSuccess: (List<CommunityCategoryEntity>, Boolean) -> Unit,
        onFailure: (ZDPortalException) -> Unit
    ) {
        // Cancels the previous call's cache subscription, so earlier callers stop receiving cached
        // emissions and subscriptions do not stack up.
        disposables.clear()
        // Reports the stored viewable root categories on the main thread with cached = true, and
        // only when the list is non-empty; errors from this stream go to ignoreError and never
        // reach onFailure.
        disposables.add(
            database.deskCommunityCategoryDAO().viewableCommunityRootCategoriesFlowable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { list ->

                        emitNonEmpty(onSuccess, list)

                    }, {

                        ignoreError(it)
                    }
                )
        )
        ZDPortalCommunityAPI.getCommunityCategories(object : ZDPortalCallback.CommunityCategoriesCallback {
            override fun onCommunityCategoriesDownloaded(communityCategoriesList: CommunityCategoriesList) {

                // An empty response clears the whole cache, which then leads to the No data
                // failure below.
                if (communityCategoriesList.data == null || communityCategoriesList.data.isEmpty()) {
                    database.deskCommunityCategoryDAO().deleteAllCategories()
                } else {

                    val categories = communityCategoriesList.data
                    val departmentId = prefUtil.departmentId
                    val communityCate = prefUtil.communityCategoryId


                    // A department id above 0 with no community category set skips every write, so
                    // the result below is whatever was already stored.
                    if (!TextUtils.isEmpty(departmentId) && departmentId.toLong() > 0 && TextUtils.isEmpty(communityCate)) {
                        // Department scoped portal without a community category: the cache is left as it is
                    } else {
                        // With no community category, every downloaded category is stored. With
                        // one, only the matching category is kept, and the cache is emptied if
                        // none matches. Example: preference "42" and downloaded ids 7 and 42
                        // stores just 42.
                        if (TextUtils.isEmpty(communityCate)) {
                            val list = database.toCategoryEntities(categories, ArrayList<CommunityCategoryEntity>())
                            database.deskCommunityCategoryDAO().insertCategories(list)
                        } else {
                            var category: CommunityCategory? = null
                            for (cate in categories) {
                                // Compared as strings, so the id's toString form must equal the
                                // stored preference exactly.
                                if (communityCate == cate.id.toString()) {
                                    category = cate
                                    break
                                }
                            }
                            if (category != null) {
                                val list = ArrayList<CommunityCategory>()
                                list.add(category)
                                val list1 = database.toCategoryEntities(list, ArrayList<CommunityCategoryEntity>())
                                database.deskCommunityCategoryDAO().insertCategories(list1)
                            } else {
                                database.deskCommunityCategoryDAO().deleteAllCategories()
                            }
                        }
                    }
                }

                // Read back from the database; an empty result means nothing survived the steps
                // above and is reported as error 104.
                val result = database.getCommunityCategories(null)

                if (result.isEmpty()) {
                    onFailure(
                        ZDPortalException(
                            104,
                            "No data"
                        )
                    )
                } else {
                    // Guests skip this, so for them visibleCategories keeps its old value.
                    if (prefUtil.isUserSignedIn) {
                        val allCategories = database.deskCommunityCategoryDAO().communityRootCategories
                        visibleCategories = ArrayList<CommunityCategoryEntity>()
                        for (cat in allCategories) {
                            val topicCount = database.deskCommunityCategoryDAO().getTopicsCount(cat.id)
                            val visibleTopic = database.deskCommunityCategoryDAO().getViewableTopicsCount(cat.id)

                            // A category is dropped when it has topics but none viewable, when it
                            // is locked, or when it has permissions without POST. Example: 3
                            // topics with 0 viewable is dropped, while 0 topics stays; null
                            // permissions count as allowed.
                            if (!(visibleTopic <= 0 && topicCount > 0)) {
                                if (!cat.isLocked) {
                                    if (cat.permissions == null || cat.permissions!!.contains("POST")) {
                                        visibleCategories.add(cat)
                                    }
                                }
                            }
                        }
                    }
                    // false marks the network answer, which comes after any cached emission from
                    // the stream above.
                    onSuccess(result, false)
                }
            }

            override fun onException(exception: ZDPortalException) {
                exception.let {
                    // Error code 101 keeps the stored categories; any other error clears them
                    // before onFailure runs.
                    if (101 != it.errorCode) {
                        database.deskCommunityCategoryDAO().deleteAllCategories()
                    }
                }
                onFailure(exception)
            }
        }, null)
    }

    fun fetchDrafts(
        from: Int,
        onSuccess: (DeskTopicsList, Boolean) -> Unit,
        onFailure: (ZDPortalException) -> Unit
    ) {
        // Once a drafts answer has arrived, a first-page request is served from memory. A count of
        // 0 fails with 104; otherwise hasMore is data.size < count, e.g. count 30 with 25 loaded
        // gives true.
        if (from == 1 && draftsLoaded) {
            drafts.takeIf { it.count != 0 }?.let {
                onSuccess(
                    it,
                    it.data.size < it.count
                )
            } ?: run { onFailure(ZDPortalException(104, "No data")) }
            return
        }
        // Pages of 25 drafts; from == 1 is the first page.
        val extraMap = HashMap<String, String>().apply {
            put("from", from.toString())
            put("limit", "25")
        }
        ZDPortalCommunityAPI.getTopicDraftsList(object : ZDPortalCallback.CommunityTopicsCallback {

            override fun onCommunityTopicsDownloaded(topicsList: DeskTopicsList) {
                // Set before the empty check, so even an empty first answer makes later first-page
                // calls answer from the in-memory drafts.
                draftsLoaded = true
                if (topicsList.data == null || topicsList.data.isEmpty()) {
                    onFailure(
                        ZDPortalException(
                            104,
                            "No data"
                        )
                    )
                } else {
                    // Page 1 replaces the list and later pages append to it, so pages must be
                    // requested in order for the gathered list to match the server.
                    if (from == 1) {
                        drafts = topicsList
                    } else {
                        drafts.data?.addAll(topicsList.data)
                    }
                    // The page itself is passed on, but hasMore compares the gathered size with
                    // the server total: count 60 gives true after 25 and 50 rows and false at 60.
                    onSuccess(topicsList, (drafts.data?.size ?: 0) < topicsList.count)
                }
            }

            override fun onException(exception: ZDPortalException) {
                onFailure(exception)
            }

        }, extraMap)
    }

    /**
     * Keeps the in-memory drafts in step with an edit. A new draft goes first with count + 1. An
     * edited draft that is still a draft moves to the front with count unchanged. A draft that
     * stopped being one is removed with count - 1. Not updated and not drafted changes nothing.
     */
    fun updateDrafts(data: CommunityTopic, updated: Boolean, drafted: Boolean) {
        if (!updated && drafted) {
            drafts.data?.add(0, data)
            drafts.count += 1
        } else if (updated && drafted) {
            val i = drafts.data.indexOfFirst { it.id == data.id }
            drafts.data.removeAt(i)
            drafts.data.add(0, data)
        } else if (updated && !drafted) {
            val i = drafts.data.indexOfFirst { it.id == data.id }
            drafts.data.removeAt(i)
            drafts.count -= 1
        }
    }

    fun deleteTopic(topicId: String, categoryId: String?, skipCategoryUpdate: Boolean, onSuccess: () -> Unit, onFailure: (ZDPortalException) -> Unit) {
        ZDPortalCommunityAPI.deleteTopic(object : ZDPortalCallback.CommunityDeleteTopicCallback {
            override fun onTopicDeleted() {
                // The local row is removed only after the server confirms; categoryId may be null
                // when it reaches setCategoryModified.
                database.deskCommunityTopicDAO().deleteTopic(topicId)
                if (!skipCategoryUpdate) {
                    database.deskCommunityCategoryDAO().setCategoryModified(categoryId, false)
                }
                onSuccess()
            }

            override fun onException(exception: ZDPortalException) {
                onFailure(exception)
            }
        }, topicId, null)
    }

    fun fetchTopicDetails(topicId: String, byLInk: Boolean, onSuccess: (TopicEntity, Boolean) -> Unit, onFailure: (ZDPortalException) -> Unit) {
        val extras = HashMap<String, String>()
        val callback = object : ZDPortalCallback.CommunityTopicDetailsCallback {
            override fun onCommunityTopicDetailsDownloaded(topic: CommunityTopic?) {

                topic?.let {
                    // Serialising to JSON and parsing as TopicEntity copies the fields whose JSON
                    // names match; other TopicEntity fields get nothing from the response.
                    val hiddenTopic = gson.fromJson(gson.toJson(it), TopicEntity::class.java)
                    // Stored under the topicId argument, which is the permalink when byLInk is
                    // true.
                    database.deskCommunityTopicDAO().insertTopicDetails(topicId, hiddenTopic)
                    onSuccess(hiddenTopic, true)
                } ?: run { onFailure(ZDPortalException(104, "No data")) }
            }

            override fun onException(exception: ZDPortalException) {
                onFailure(exception)
            }
        }

        // A permalink lookup sends only permalink; the id lookup also asks for attachments.
        if (byLInk) {
            extras["permalink"] = topicId
            ZDPortalCommunityAPI.getTopicByPermaLink(callback, extras)
        } else {
            extras["include"] = "attachments"
            ZDPortalCommunityAPI.getTopicDetails(callback, topicId, extras)
        }
    }

    fun fetchTopicTypes(onSuccess: (ArrayList<String>) -> Unit, onFailure: (ZDPortalException) -> Unit) {
        preference?.let {
            onSuccess(it.topicTypes)
            return
        }
        ZDPortalCommunityAPI.getCommunityPreference(object : ZDPortalCallback.CommunityPreferenceCallback {

            override fun onCommunityPreferenceDownloaded(communityPreference: CommunityPreference) {
                preference = communityPreference
                onSuccess(communityPreference.topicTypes)
            }

            override fun onException(exception: ZDPortalException) {
                onFailure(exception)
            }

        }, null)
    }

    fun fetchTopics(
            userId: String? = null,
            categoryId: String? = "-1",
            isSticky: Boolean = false,
            type: String?,
            label: String? = null,
            sortBy: String? = "createdTime",
            isDescending: Boolean? = true,
            from: Int,
            useCache: Boolean? = false,
            limit: Int = 25,
            tagName: String? = null,
            onSuccess: (List<TopicEntity>, Boolean, Boolean) -> Unit,
            onFailure: (ZDPortalException) -> Unit
    ) {
        var unreplied = false

        // With useCache on the first page, stored topics that match category, type and label are
        // reported first with flags (false, true). The network request still follows. An empty
        // cache reports nothing here.
        if (from == 1 && useCache == true) {
            val cachedTopics = database.deskCommunityTopicDAO().getTopics(categoryId, type, label)
            if (cachedTopics.isNotEmpty()) {
                onSuccess(cachedTopics, false, true)
            }
        }

        val extraMap = HashMap<String, String>().apply {
            put("from", from.toString())
            put("limit", limit.toString())
            if (sortBy != null) {
                put("sortBy", sortBy)
            }
            // UNREPLIEDPOSTS is never sent as a type; it only switches the request to
            // getUnrepliedTopics below. A null type sends no type.
            if (type != null && type != "UNREPLIEDPOSTS") {
                put("type", type)
                unreplied = false
            } else {
                unreplied = type == "UNREPLIEDPOSTS"
            }
            if (isDescending != null) {
                put("isDescending", isDescending.toString())
            }
            if (label != null) {
                put("label", label)
            }
            if (tagName != null) {
                put("tagName", tagName)
            }
        }

        val callBack = CommunityTopicsCallback(this,
                useCache,
                from,
                categoryId,
                type,
                label,
                onSuccess,
                limit,
                onFailure)

        // A non-empty userId takes the per-user request, which gets neither categoryId nor
        // isSticky and does not use the unreplied switch.
        if (!TextUtils.isEmpty(userId)) {
            ZDPortalCommunityAPI.getTopicsByUser(callBack, userId, extraMap)
        } else {
            // An explicit categoryId other than "-1" is sent as given. "-1" or null falls back to
            // the preference category when one is set, e.g. "-1" with preference "42" sends 42.
            // Otherwise no category filter is sent.
            if (categoryId != null && categoryId != "-1") {
                extraMap["categoryId"] =  categoryId
            } else if (!TextUtils.isEmpty(prefUtil.communityCategoryId)) {
                extraMap["categoryId"] = prefUtil.communityCategoryId
            }
            if (isSticky) {
                extraMap["isSticky"] =  isSticky.toString()
            }
            if (unreplied) {
                ZDPortalCommunityAPI.getUnrepliedTopics(callBack, extraMap)
            } else {
                ZDPortalCommunityAPI.getTopics(callBack, extraMap)
            }
        }
    }

    // The calls the community binders make, each through the community API and the callbacks of this package.

    /** The categories a topic can be posted in (root categories first loaded from the portal). */
    fun loadRootCategItems(onSuccess: (ArrayList<CommunityCategoryEntity>) -> Unit, onFailure: (ZDPortalException) -> Unit) {
        // The cached emission is skipped; the public categories are read from the database only
        // after the network answer has rewritten the table.
        loadRootCategories({ _, cached ->
            if (!cached) onSuccess(ArrayList(database.deskCommunityCategoryDAO().getPublicCommunityCategories(null)))
        }, onFailure)
    }

    /** A page (25) of a topic's comments from the 1-based index from. */
    fun getTopicComments(from: Int, topicId: String, onSuccess: (List<CommunityTopicCommentEntity>, Boolean) -> Unit, onFailure: (ZDPortalException) -> Unit) {
        ZDPortalCommunityAPI.getTopicComments(CommentsDownloadCallback(this, onSuccess, onFailure), topicId,
            hashMapOf("from" to from.toString(), "limit" to "25"))
    }

    /** Adds a topic (id null) or saves the changes of the topic id. */
    fun uploadTopic(
        onSuccess: (CommunityTopic) -> Unit, onFailure: (ZDPortalException) -> Unit, id: String?, subject: String, content: String,
        type: String, attachmentIds: ArrayList<String?>, categoryId: String, isSaveAsDraft: Boolean, notifyMe: Boolean,
        tags: ArrayList<String?>, isDraft: Boolean
    ) {
        // Null tags and attachment ids are dropped before sending, and both go as lists.
        val data = hashMapOf<String, Any>("subject" to subject, "content" to content, "type" to type, "categoryId" to categoryId,
            "isDraft" to isSaveAsDraft, "notifyMe" to notifyMe, "tag" to tags.filterNotNull(), "attachmentIds" to attachmentIds.filterNotNull())
        if (id == null) {
            ZDPortalCommunityAPI.addTopic(TopicAddCallback(this, onSuccess, onFailure), data, null)
        } else {
            // With skipStore and updateCategoryCache both false, an update that is not awaiting
            // approval replaces the cached topic row.
            ZDPortalCommunityAPI.updateTopic(TopicUpdateCallback(false, false, this, id, onSuccess, onFailure), id, data, null)
        }
    }

    /** Moves the topic into categoryId. */
    fun moveTopic(onSuccess: () -> Unit, onFailure: (ZDPortalException) -> Unit, topicId: String, categoryId: String, params: HashMap<String, String>?) {
        ZDPortalCommunityAPI.moveTopic(object : ZDPortalCallback.CommunityMoveTopicCallback {
            override fun onTopicMoved() = onSuccess()
            override fun onException(exception: ZDPortalException) = onFailure(exception)
        }, topicId, categoryId, params)
    }

    /** Deletes a comment of the topic (or, with commentId, the reply id of that comment). */
    fun deleteComment(topicId: String, id: String?, commentId: String?, onSuccess: () -> Unit, onFailure: (ZDPortalException) -> Unit) {
        ZDPortalCommunityAPI.deleteTopicComment(DeleteCommentCallback(onSuccess, onFailure), topicId, id, commentId, null)
    }

    /** Follows a category, or unfollows it when following (the state before the tap); the stored category follows the answer. */
    fun followCommunity(categoryId: String?, following: Boolean, onSuccess: () -> Unit, onFailure: (ZDPortalException) -> Unit) {
        // The callback gets "" when categoryId is null, while the API call receives the null
        // itself.
        ZDPortalCommunityAPI.followCategory(FollowCategoryCallback(this, categoryId ?: "", onSuccess, following, onFailure), categoryId, following, null)
    }

    /** The followers of a category, 25 a page from the index from. */
    fun getCategoryFollowers(categoryId: String?, from: Int, onSuccess: (List<ASAPUser>, Boolean) -> Unit, onFailure: (ZDPortalException) -> Unit) {
        ZDPortalCommunityAPI.getCategoryFollowers(UsersPageCallback(onSuccess, onFailure), categoryId, hashMapOf("from" to "$from", "limit" to "25"))
    }

    /** The game achievement (points, badges, level) of a user. */
    fun getUserAchievement(userId: String?, onSuccess: (ASAPGameAchievement) -> Unit, onFailure: (ZDPortalException) -> Unit) {
        // The adapter takes onFailure before onSuccess.
        ZDPortalUsersAPI.getUserGameAchievements(GameAchievementCallbackAdapter(onFailure, onSuccess), userId, null)
    }
}

/**
 * An empty or null cached list reports nothing; a non-empty one is sent with cached = true.
 */
private fun emitNonEmpty(onSuccess: (List<CommunityCategoryEntity>, Boolean) -> Unit, list: List<CommunityCategoryEntity>?) {
    if (! list.isNullOrEmpty()) {
        onSuccess(list, true)
    }
}

/**
 * Receives the cache stream's errors and does nothing with them.
 */
private fun ignoreError(error: Throwable) {
}
