package com.zoho.desk.asap.kb.repositorys

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalKBAPI
import com.zoho.desk.asap.api.response.KBArticlesList
import com.zoho.desk.asap.api.response.KBCategoriesList
import com.zoho.desk.asap.api.response.KBCategory
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil
import com.zoho.desk.asap.kb.entities.KBArticleEntity
import com.zoho.desk.asap.kb.entities.KBCategoryEntitiy
import com.zoho.desk.asap.kb.localdata.DeskKBDatabase
import com.zoho.desk.asap.kb.utils.KBConfigManager

/**
 * Repository for knowledge base categories and articles, backed by the local KB database and the
 * portal KB API.
 */
class KbRepository(val context: Context) {

    val database = DeskKBDatabase.getInstance(context)
    val prefUtil: ZohoDeskPrefUtil = ZohoDeskPrefUtil.getInstance(context)
    val gson = Gson()
    companion object {
        private var instance: KbRepository? = null

        // Returns the first instance created; a context passed on later calls is ignored. The
        // check and assignment are not synchronized, so concurrent first calls can each build an
        // instance.
        fun getInstance(context: Context): KbRepository {
            var kbRepository = instance
            if (kbRepository != null) {
                return kbRepository
            }
            kbRepository = KbRepository(context)
            instance = kbRepository
            return kbRepository
        }
        // Writes downloaded categories for one root and then reports the stored list. When
        // hasArticles is true the new rows are inserted without merging and passed to onSuccess
        // directly, skipping the database reread.
        private fun persistCategories(
            rep: KbRepository,
            parentCategoryId: String,
            category: KBCategory?,
            categoriesList: KBCategoriesList?,
            onSuccess: (List<KBCategoryEntitiy>, Boolean,Boolean) -> Unit,
            onFailure: (ZDPortalException) -> Unit,
            hasArticles: Boolean,
            forceReload: Boolean
        ) {
            val gson = Gson()
            if (categoriesList != null && categoriesList.data != null && categoriesList.data.isNotEmpty()) {
                // Converted entities are reused by every branch below, so their rootCategId and
                // rowId changes carry through to the later insert and update calls.
                val newEntities = rep.database.toEntities(parentCategoryId, categoriesList.data, ArrayList(), 0)
                if (hasArticles) {
                    rep.database.deskKBDAO().insertCategories(newEntities)
                } else {
                    // Merge the downloaded categories with the ones already stored for this root.
                    val oldEntities = rep.database.deskKBDAO().getCategoriesOfRoot(parentCategoryId)
                    val obsoleteEntities: MutableList<KBCategoryEntitiy> = ArrayList()
                    var exists: Boolean
                    for (oldEntity in oldEntities) {
                        exists = false
                        for (i in newEntities.indices) {
                            // Stamping rootCategId happens inside the old-entity loop, so it only
                            // runs when at least one old row exists.
                            newEntities[i].rootCategId = parentCategoryId
                            if (oldEntity.id != null && oldEntity.id == newEntities[i].id) {
                                exists = true
                            }
                        }
                        if (!exists) {
                            obsoleteEntities.add(oldEntity)
                        }
                    }
                    // An empty parent id means the top level: rows are merged by id, keeping each
                    // existing rowId so updates hit the same row. A non-empty parent has its
                    // children replaced wholesale.
                    if (TextUtils.isEmpty(parentCategoryId)) {
                        val insertCateg: MutableList<KBCategoryEntitiy> = ArrayList()
                        val updateCateg: MutableList<KBCategoryEntitiy> = ArrayList()
                        var updatedEntity: KBCategoryEntitiy?
                        for (newEntity in newEntities) {
                            exists = false
                            updatedEntity = null
                            for (i in oldEntities.indices) {
                                if (newEntity.id != null && newEntity.id == oldEntities[i].id) {
                                    updatedEntity = oldEntities[i]
                                    exists = true
                                }
                            }
                            if (exists) {
                                newEntity.rowId = updatedEntity!!.rowId
                                updateCateg.add(newEntity)
                            } else {
                                insertCateg.add(newEntity)
                            }
                        }
                        // Deletion runs before insertion so removed ids are gone before new rows
                        // are added.
                        rep.database.deskKBDAO().deleteCategories(obsoleteEntities)
                        rep.database.deskKBDAO().insertCategories(insertCateg)
                        rep.database.deskKBDAO().updateCategories(updateCateg)
                    } else {
                        rep.database.deskKBDAO().deleteCategoriesOfRoot(parentCategoryId)
                        // A failed insert is retried once after storing the parent category
                        // itself; if the retry also fails the error is swallowed and the reread
                        // below decides success or failure.
                        try {
                            rep.database.deskKBDAO().insertCategories(newEntities)
                        } catch (e: Exception) {
                            // Store the parent category first, then retry the children.
                            try {
                                if (category != null) {
                                    val databaseGson = rep.database.gson
                                    rep.database.deskKBDAO().insertCategories(
                                        arrayListOf(
                                            databaseGson.fromJson(
                                                databaseGson.toJson(category),
                                                KBCategoryEntitiy::class.java
                                            )
                                        )
                                    )
                                }
                                rep.database.deskKBDAO().insertCategories(newEntities)
                            } catch (ignored: Exception){}
                        }
                    }
                    // Categories that vanished under a non-root parent also lose their stored
                    // articles, so no orphaned articles remain.
                    if (!TextUtils.isEmpty(parentCategoryId)) {
                        val obsoleteEntities3: MutableList<KBCategoryEntitiy> = ArrayList()
                        // This shadows the outer exists flag; the break stops at the first id
                        // match.
                        var exists: Boolean
                        for (oldEntity in oldEntities) {
                            exists = false
                            for (i in newEntities.indices) {
                                if (oldEntity.id != null && oldEntity.id == newEntities[i].id) {
                                    exists = true
                                    break
                                }
                            }
                            if (!exists) {
                                obsoleteEntities3.add(oldEntity)
                            }
                        }
                        for (obsoleteEntity in obsoleteEntities3) {
                            rep.database.kbArticleDAO().deleteArticlesOfCategory(obsoleteEntity.id)
                        }
                    }
                }
                if (hasArticles) {
                    onSuccess(newEntities,false,forceReload)
                    return
                }
            } else {
                // An empty or null server list clears the matching cached categories, so the
                // reread below reports "No data".
                if (TextUtils.isEmpty(parentCategoryId)) {
                    rep.database.deskKBDAO().deleteAllCategories()
                } else {
                    rep.database.deskKBDAO().deleteCategoriesOfRoot(parentCategoryId)
                }
            }
            // The reply comes from the database in the resolved locale, not the raw response, so
            // callers see merged local state.
            val freshData = rep.database.deskKBDAO().getKBCategories(parentCategoryId, KBConfigManager.getInstance().resolveLocale(rep.context))
            if (freshData.isEmpty()) {
                onFailure(ZDPortalException(104, "No data"))
            } else {
                onSuccess(freshData,false,forceReload)
            }
        }
    }

    /**
     * With hasArticles true an empty cache stays silent, because a network load follows and
     * reports its own result.
     */
    fun loadCategoriesFromCache(
        parentCategoryId: String,
        onSuccess: (List<KBCategoryEntitiy>, Boolean,Boolean) -> Unit,
        onFailure: (ZDPortalException) -> Unit,
        hasArticles: Boolean,
        forceReload: Boolean
    ) {
        val cachedData = database.deskKBDAO().getKBCategories(parentCategoryId, KBConfigManager.getInstance().resolveLocale(context))
        if (cachedData.isNotEmpty()) {
            onSuccess(cachedData,hasArticles,forceReload)
        }else if(!hasArticles){
            onFailure(ZDPortalException(104, "No data"))
        }
    }

    fun fetchArticles(
        categoryId: String?,
        from: Int,
        limit: Int,
        articleType: String,
        onSuccess: (List<KBArticleEntity?>,Boolean,Boolean) -> Unit,
        onFailure: (ZDPortalException) -> Unit
    ) {
        // Only "popularArticles" sorts by likes; every other type, including unknown ones, sorts
        // by newest.
        val sortBy = if (articleType == "popularArticles") "-likeCount" else "-createdTime"
        // Five-item previews are served from the in-memory cache when available.
        if (limit == 5) {
            if (articleType == "recentArticles") {
                val cached = KBConfigManager.getInstance().sectionArticlesCache[categoryId]
                // An empty cached list is treated as a miss and falls through to the network.
                if (cached?.isNotEmpty() == true) {
                    onSuccess(cached,false,false)
                    return
                }
            } else if (articleType == "popularArticles") {
                val cached = KBConfigManager.getInstance().articlesCache[categoryId]
                if (cached?.isNotEmpty() == true) {
                    onSuccess(cached,false,false)
                    return
                }
            }
        }
        val params = HashMap<String, String>().apply {
            put("from", from.toString())
            put("limit", limit.toString())
            put("locale", KBConfigManager.getInstance().resolveLocale(context))
            put("sortBy", sortBy)
            put("includeChildCategoryArticles", "true")
            // A null categoryId leaves the filter out, so articles are listed across all
            // categories.
            categoryId?.let { put("categoryId", it) }
        }

        ZDPortalKBAPI.getArticlesList(object : ZDPortalCallback.ArticlesCallback {
            override fun onArticlesDownloaded(kbArticlesList: KBArticlesList) {
                kbArticlesList.takeIf { it.data?.isNotEmpty() == true }?.let {
                    val data = gson.toJson(it.data)
                    // The round trip through JSON converts API models into entities; the TypeToken
                    // keeps the generic element type.
                    val articleList = gson.fromJson<ArrayList<KBArticleEntity>>(data, ArticleListTypeToken().type)

                    if (limit == 5) {
                        if (articleType == "recentArticles") {
                            // Previews with a null categoryId are never cached.
                            categoryId?.let { id ->
                                KBConfigManager.getInstance().sectionArticlesCache[id] = articleList
                            }
                        } else if (articleType == "popularArticles") {
                            categoryId?.let { id ->
                                KBConfigManager.getInstance().articlesCache[id] = articleList
                            }
                        }
                    }

                    // The second flag reports that more pages may exist: only for non-preview
                    // loads that returned a full page. For example, limit 20 with 20 results gives
                    // true.
                    onSuccess( articleList,
                        limit != 5 && articleList.size == limit,
                        false)
                } ?: onFailure(ZDPortalException(104, "No data"))
            }

            override fun onException(exception: ZDPortalException) {
                onFailure(exception)
            }
        }, params)
    }


    fun fetchCategories(
        parentCategoryId: String,
        hasArticles: Boolean,
        onSuccess: (List<KBCategoryEntitiy>, Boolean,Boolean) -> Unit,
        onFailure: (ZDPortalException) -> Unit
    ) {
        // Cached data is sent first, then the network result may call onSuccess again with fresh
        // data. When hasArticles is false only the cache is consulted.
        loadCategoriesFromCache(parentCategoryId, onSuccess, onFailure, hasArticles, false)
        val params = HashMap<String, String>().apply {
            put("locale", KBConfigManager.getInstance().resolveLocale(context))
            put("hasArticles", "true")
        }
        if (hasArticles) {
            params.put("include","sectionsCount,articlesCount,allArticleCount")
            ZDPortalKBAPI.getKBCategoriesTree(object : ZDPortalCallback.KBCategoryCallback {
                override fun onKBCategoryDownloaded(category: KBCategory) {
                    val categoriesList = KBCategoriesList().apply {
                        // The tree's direct children become the list to store under
                        // parentCategoryId.
                        data = category.child
                    }
                    persistCategories(
                        this@KbRepository,
                        parentCategoryId,
                        category,
                        categoriesList,
                        onSuccess,
                        onFailure,
                        false,
                        false
                    )
                }


                override fun onException(exception: ZDPortalException) {
                    // Any error other than code 101 wipes every local KB table before reporting
                    // the failure.
                    if (exception.errorCode != 101) {
                        database.clearAllTables()
                    }
                    onFailure(exception)
                }
            }, parentCategoryId, params)
        }
    }
}
