/*
 * Fetches knowledge-base categories and articles from the portal API, keeps them in the
 * DeskKBDatabase and hands results to caller lambdas. The single instance from getInstance shares
 * its database, preference utility and Gson with the handler classes it creates, which store
 * downloaded data and read it back. Category requests report cached rows first and then merge the
 * downloaded tree through persistCategories. Five-item article previews come from in-memory maps
 * in KBConfigManager. Most requests carry the locale resolved by KBConfigManager, and pages built
 * by localeParams hold 50 items.
 */
package com.zoho.desk.asap.kb.repositorys

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalKBAPI
import com.zoho.desk.asap.api.response.ASAPAttachment
import com.zoho.desk.asap.api.response.KBArticlesList
import com.zoho.desk.asap.api.response.KBCategoriesList
import com.zoho.desk.asap.api.response.KBCategory
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil
import com.zoho.desk.asap.kb.entities.KBArticleEntity
import com.zoho.desk.asap.kb.entities.KBCategoryEntitiy
import com.zoho.desk.asap.kb.localdata.DeskKBDatabase
import com.zoho.desk.asap.kb.utils.KBConfigManager

class KbRepository(val context: Context) {

    val database = DeskKBDatabase.getInstance(context)
    val prefUtil: ZohoDeskPrefUtil = ZohoDeskPrefUtil.getInstance(context)
    val gson = Gson()
    companion object {
        // Shared instance, created on the first getInstance call.
        private var instance: KbRepository? = null

        // Returns the existing instance when there is one, so the context given to later calls is
        // ignored. The first call builds the repository from its context.
        fun getInstance(context: Context): KbRepository {
            var kbRepository = instance
            if (kbRepository != null) {
                return kbRepository
            }
            kbRepository = KbRepository(context)
            instance = kbRepository
            return kbRepository
        }
        // Stores a downloaded list of child categories under parentCategoryId and reports the
        // result. With hasArticles true, the entities are inserted and passed straight to
        // onSuccess. Otherwise they are merged with the stored rows, and the categories are then
        // read back for the current locale, failing with code 104 when none remain. Both success
        // paths pass false as the second flag and forceReload as the third.
        internal fun persistCategories(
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
                val newEntities = rep.database.toEntities(parentCategoryId, categoriesList.data, ArrayList(), 0)
                if (hasArticles) {
                    rep.database.deskKBDAO().insertCategories(newEntities)
                } else {
                    // Merge the downloaded categories with the ones already stored for this root.
                    val oldEntities = rep.database.deskKBDAO().getCategoriesOfRoot(parentCategoryId)
                    val obsoleteEntities: MutableList<KBCategoryEntitiy> = ArrayList()
                    var exists: Boolean
                    // Old rows whose id appears nowhere in the new list are collected as obsolete.
                    // While scanning, the new entities are tagged with parentCategoryId as their
                    // root.
                    for (oldEntity in oldEntities) {
                        exists = false
                        for (i in newEntities.indices) {
                            newEntities[i].rootCategId = parentCategoryId
                            if (oldEntity.id != null && oldEntity.id == newEntities[i].id) {
                                exists = true
                            }
                        }
                        if (!exists) {
                            obsoleteEntities.add(oldEntity)
                        }
                    }
                    // An empty parentCategoryId means the top level, where rows are updated in
                    // place rather than replaced. Example: stored {A, B} and downloaded {B, C}
                    // delete A, update B under B's stored rowId and insert C.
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
                                // Copying the stored rowId lets updateCategories target the
                                // existing row.
                                newEntity.rowId = updatedEntity!!.rowId
                                updateCateg.add(newEntity)
                            } else {
                                insertCateg.add(newEntity)
                            }
                        }
                        rep.database.deskKBDAO().deleteCategories(obsoleteEntities)
                        rep.database.deskKBDAO().insertCategories(insertCateg)
                        rep.database.deskKBDAO().updateCategories(updateCateg)
                    } else {
                        // Below the top level, every row of this root is dropped and the whole new
                        // list inserted, so the previous rowIds are not kept.
                        rep.database.deskKBDAO().deleteCategoriesOfRoot(parentCategoryId)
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
                                // If this retry throws as well, the error is swallowed and the
                                // read-back below decides between success and failure.
                                rep.database.deskKBDAO().insertCategories(newEntities)
                            } catch (ignored: Exception){}
                        }
                    }
                    // Below the top level, categories missing from the download also lose their
                    // stored articles. The list is rebuilt here because the obsolete list above is
                    // only used at the top level.
                    if (!TextUtils.isEmpty(parentCategoryId)) {
                        val obsoleteEntities3: MutableList<KBCategoryEntitiy> = ArrayList()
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
                // With hasArticles true, the read-back is skipped and the converted entities
                // themselves are reported.
                if (hasArticles) {
                    onSuccess(newEntities,false,forceReload)
                    return
                }
            } else {
                // An empty or missing download clears stored categories: all of them at the top
                // level, or only this root's rows otherwise.
                if (TextUtils.isEmpty(parentCategoryId)) {
                    rep.database.deskKBDAO().deleteAllCategories()
                } else {
                    rep.database.deskKBDAO().deleteCategoriesOfRoot(parentCategoryId)
                }
            }
            // The result comes from the database, so it holds only rows in the resolved locale,
            // whatever was downloaded.
            val freshData = rep.database.deskKBDAO().getKBCategories(parentCategoryId, KBConfigManager.instance.resolveLocale(rep.context))
            if (freshData.isEmpty()) {
                onFailure(ZDPortalException(104, "No data"))
            } else {
                onSuccess(freshData,false,forceReload)
            }
        }
    }

    /**
     * Reports cached categories for the resolved locale without any network call. When the cache
     * is empty, it fails with code 104 only if hasArticles is false. With hasArticles true it
     * stays silent, leaving fetchCategories' network result to answer.
     */
    fun loadCategoriesFromCache(
        parentCategoryId: String,
        onSuccess: (List<KBCategoryEntitiy>, Boolean,Boolean) -> Unit,
        onFailure: (ZDPortalException) -> Unit,
        hasArticles: Boolean,
        forceReload: Boolean
    ) {
        val cachedData = database.deskKBDAO().getKBCategories(parentCategoryId, KBConfigManager.instance.resolveLocale(context))
        if (cachedData.isNotEmpty()) {
            onSuccess(cachedData,hasArticles,forceReload)
        }else if(!hasArticles){
            onFailure(ZDPortalException(104, "No data"))
        }
    }

    /**
     * Loads one page of articles for a category, including child-category articles. Popular
     * articles are sorted by like count and every other type by creation time. A limit of 5 marks
     * a preview for recentArticles or popularArticles: the preview is served from, and stored
     * into, the matching in-memory map keyed by categoryId, and it never reports a further page.
     */
    fun fetchArticles(
        categoryId: String?,
        from: Int,
        limit: Int,
        articleType: String,
        onSuccess: (List<KBArticleEntity>,Boolean,Boolean) -> Unit,
        onFailure: (ZDPortalException) -> Unit
    ) {
        val sortBy = if (articleType == "popularArticles") "-likeCount" else "-createdTime"
        // Five-item previews are served from the in-memory cache when available.
        if (limit == 5) {
            if (articleType == "recentArticles") {
                val cached = KBConfigManager.instance.sectionArticlesCache[categoryId]
                // A missing or empty cached list falls through to the network request.
                if (cached?.isNotEmpty() == true) {
                    onSuccess(cached,false,false)
                    return
                }
            } else if (articleType == "popularArticles") {
                val cached = KBConfigManager.instance.articlesCache[categoryId]
                if (cached?.isNotEmpty() == true) {
                    onSuccess(cached,false,false)
                    return
                }
            }
        }
        val params = HashMap<String, String>().apply {
            put("from", from.toString())
            put("limit", limit.toString())
            put("locale", KBConfigManager.instance.resolveLocale(context))
            put("sortBy", sortBy)
            put("includeChildCategoryArticles", "true")
            categoryId?.let { put("categoryId", it) }
        }

        ZDPortalKBAPI.getArticlesList(object : ZDPortalCallback.ArticlesCallback {
            override fun onArticlesDownloaded(kbArticlesList: KBArticlesList) {
                // Only a non-empty data list is converted; null or empty data fails with code 104
                // instead.
                kbArticlesList.takeIf { it.data?.isNotEmpty() == true }?.let {
                    val data = gson.toJson(it.data)
                    // A JSON round trip copies the response articles into KBArticleEntity objects,
                    // and the type token keeps the list's element type for Gson.
                    val articleList = gson.fromJson<ArrayList<KBArticleEntity>>(data, ArticleListTypeToken().type)

                    if (limit == 5) {
                        if (articleType == "recentArticles") {
                            // Only previews with a categoryId are cached; results for a null
                            // categoryId are not kept.
                            categoryId?.let { id ->
                                KBConfigManager.instance.sectionArticlesCache[id] = articleList
                            }
                        } else if (articleType == "popularArticles") {
                            categoryId?.let { id ->
                                KBConfigManager.instance.articlesCache[id] = articleList
                            }
                        }
                    }

                    // The second flag says a further page may exist. With limit 20, 20 articles
                    // give true and 13 give false; a preview always gives false.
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


    /**
     * Answers first from the cache. Only when hasArticles is true does it then request the
     * category tree under parentCategoryId with section and article counts. The downloaded
     * children are merged through persistCategories with its own hasArticles set to false, so
     * onSuccess can run twice: once with cached rows and once with refreshed ones. With
     * hasArticles false, no request is sent.
     */
    fun fetchCategories(
        parentCategoryId: String,
        hasArticles: Boolean,
        onSuccess: (List<KBCategoryEntitiy>, Boolean,Boolean) -> Unit,
        onFailure: (ZDPortalException) -> Unit
    ) {
        loadCategoriesFromCache(parentCategoryId, onSuccess, onFailure, hasArticles, false)
        val params = HashMap<String, String>().apply {
            put("locale", KBConfigManager.instance.resolveLocale(context))
            put("hasArticles", "true")
        }
        if (hasArticles) {
            params.put("include","sectionsCount,articlesCount,allArticleCount")
            ZDPortalKBAPI.getKBCategoriesTree(object : ZDPortalCallback.KBCategoryCallback {
                override fun onKBCategoryDownloaded(category: KBCategory) {
                    val categoriesList = KBCategoriesList().apply {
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
                    // Any error other than code 101 wipes every table of the knowledge-base
                    // database before the failure is reported.
                    if (exception.errorCode != 101) {
                        database.clearAllTables()
                    }
                    onFailure(exception)
                }
            }, parentCategoryId, params)
        }
    }

    /**
     * Builds request parameters holding the resolved locale. Given an offset, it adds a page size
     * of 50, so from 100 asks for 50 items starting at offset 100.
     */
    private fun localeParams(from: Int? = null) = HashMap<String, String>().apply {
        put("locale", KBConfigManager.instance.resolveLocale(context))
        from?.let {
            put("from", it.toString())
            put("limit", "50")
        }
    }

    /** One page (50 from `from`) of the top-level categories, stored and then read back in the current locale. */
    fun fetchRootCategories(
        from: Int,
        onSuccess: (List<KBCategoryEntitiy>, Boolean, Boolean) -> Unit,
        onFailure: (ZDPortalException) -> Unit
    ) {
        val params = localeParams(from).apply { put("include", "sectionsCount,articlesCount,allArticleCount") }
        ZDPortalKBAPI.getKBCategories(KBCategoriesPageCallback(this, onSuccess, onFailure, from, 50), params)
    }

    /** The category whose link ends in the permalink, looked up in the category tree. */
    fun fetchCategoryWithPermalink(
        permalink: String,
        onSuccess: (KBCategory) -> Unit,
        onFailure: (ZDPortalException) -> Unit
    ) {
        val params = localeParams().apply { put("include", "sectionsCount,articlesCount,allArticleCount") }
        // The tree is requested from the top level, with an empty parent id.
        ZDPortalKBAPI.getKBCategoriesTree(object : ZDPortalCallback.KBCategoryCallback {
            override fun onKBCategoryDownloaded(category: KBCategory) {
                var found: KBCategory? = null
                val pending = ArrayList(category.child)
                // Breadth-first search over the whole tree. The queue starts with the top-level
                // children, each miss appends its own children, and the first category whose
                // permalink equals the given one ends the loop.
                while (found == null && pending.isNotEmpty()) {
                    val next = pending.removeAt(0)
                    if (next.permalink == permalink) found = next else pending.addAll(next.child)
                }
                // A match is handed to KBCategoryStoreCallback directly, as though it had been
                // downloaded on its own; no match fails with code 104.
                found?.let { KBCategoryStoreCallback(this@KbRepository, onFailure, onSuccess).onKBCategoryDownloaded(it) }
                    ?: onFailure(ZDPortalException(104, "No data"))
            }

            override fun onException(exception: ZDPortalException) {
                onFailure(exception)
            }
        }, "", params)
    }

    /** One page of the articles of a category (with its sections' articles), kept in the database. */
    fun getArticles(
        categoryId: String?,
        from: Int,
        onSuccess: (List<KBArticleEntity>, Boolean, Boolean) -> Unit,
        onFailure: (ZDPortalException) -> Unit
    ) {
        val params = localeParams(from).apply {
            put("includeChildCategoryArticles", "true")
            categoryId?.let { put("categoryId", it) }
        }
        // A null categoryId reaches the page callback as an empty string.
        ZDPortalKBAPI.getArticlesList(KBArticlesPageCallback(this, from, categoryId ?: "", onFailure, onSuccess), params)
    }

    /** One page of the articles whose title holds the words searched, in a category or everywhere (null). */
    fun searchArticles(
        from: Int,
        categoryId: String?,
        searchStr: String,
        onSuccess: (List<KBArticleEntity>, Boolean, Boolean, String) -> Unit,
        onFailure: (ZDPortalException) -> Unit
    ) {
        // The wrapper adds searchStr to every result, so the caller can tell which query a page
        // answers.
        ZDPortalKBAPI.searchArticles(KBArticlesCallback(this, onFailure) { articles, isLoadMore, isBackgroundRefresh ->
            onSuccess(articles, isLoadMore, isBackgroundRefresh, searchStr)
        }, searchStr, categoryId, localeParams(from))
    }

    /** One page of the articles that carry the tag, in a category or everywhere (null). */
    fun articlesSearchByTag(
        categoryId: String?,
        tag: String,
        from: Int,
        onSuccess: (List<KBArticleEntity>, Boolean, Boolean) -> Unit,
        onFailure: (ZDPortalException) -> Unit
    ) {
        val params = localeParams(from).apply {
            put("tag", tag)
            categoryId?.let { put("categoryId", it) }
        }
        ZDPortalKBAPI.getArticlesList(KBArticlesCallback(this, onFailure, onSuccess), params)
    }

    /** The articles before and after the article in its category. */
    fun getPrevNextArticles(
        article: KBArticleEntity?,
        onSuccess: (List<KBArticleEntity>, Boolean, Boolean) -> Unit,
        onFailure: (ZDPortalException) -> Unit
    ) {
        // A null article returns without calling either callback.
        article ?: return
        ZDPortalKBAPI.getPrevNextArticles(KBPrevNextArticlesHandler(this, onSuccess, onFailure), article.id, article.categoryId, localeParams())
    }

    /** An article by id (or by permalink), kept in the database. */
    fun getArticle(
        onSuccess: (KBArticleEntity) -> Unit,
        onFailure: (ZDPortalException) -> Unit,
        articleId: String,
        byPermaLink: Boolean
    ) {
        val handler = ArticleDetailsHandler(this, onSuccess, onFailure)
        if (byPermaLink) {
            // By permalink, articleId is sent as the permalink value and no locale parameter is
            // added. Otherwise the locale goes both as an argument and in the parameters.
            ZDPortalKBAPI.getArticleDetailsWithPermalink(handler, hashMapOf<String, Any>("permalink" to articleId))
        } else {
            val locale = KBConfigManager.instance.resolveLocale(context)
            ZDPortalKBAPI.getArticleDetails(handler, articleId, locale, localeParams())
        }
    }

    /** The attachments of an article kept in the database (onEmpty when it has none). */
    fun getArticleAttachments(
        articleId: String,
        locale: String,
        onSuccess: (ArrayList<ASAPAttachment>) -> Unit,
        onEmpty: () -> Unit
    ) {
        // Reads only the stored article for this id and locale, with no network request. A missing
        // article, null attachments or an empty list all lead to onEmpty, and a non-empty list is
        // copied into a new ArrayList.
        val attachments = database.kbArticleDAO().getArticle(articleId, locale)?.attachments
        if (attachments.isNullOrEmpty()) onEmpty() else onSuccess(ArrayList(attachments))
    }

    /** A like (type true) or dislike of the article; the stored counts change once the portal takes it. */
    fun voteArticle(
        onSuccess: () -> Unit,
        onFailure: (ZDPortalException) -> Unit,
        type: Boolean,
        articleId: String,
        locale: String
    ) {
        ZDPortalKBAPI.updateArticleVote(ArticleVoteUpdateCallback(this, articleId, type, locale, onSuccess, onFailure), articleId, locale, type, localeParams())
    }
}
