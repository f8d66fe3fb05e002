/*
 * Runs knowledge-base article searches for typed text: onTextChange waits half a second and then
 * asks the UI handler to search, or clears both lists when the text is blank, and
 * fetchRelatedArticles sends the global search request. GlobalSearchCallback applies a response
 * only if its query still equals the binder's searchString, so late answers to older text are
 * dropped. Before handing on the parsed list, it copies currentListData into oldListData, and the
 * diff helper then compares those two lists by uniqueId.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.os.Bundle
import com.google.gson.JsonObject
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.repositorys.DeskBaseAPIRepository
import com.zoho.desk.asap.api.response.KBArticlesList
import com.zoho.desk.asap.common.databinders.RelatedArticlesBaseBinder
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.platform.binder.core.ZPlatformDiffUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ArticleSearchBinder(context: Context, deptId: String) : RelatedArticlesBaseBinder(context) {

    override fun fetchRelatedArticles(
        query: String?,
        onSuccess: (KBArticlesList?) -> Unit,
        onFailure: (ZDPortalException) -> Unit
    ) {
        val searchStr = query
        // A null or blank query sends no request and calls neither onSuccess nor onFailure.
        if (!searchStr.isNullOrBlank()) {
            isHideSideMenu = true
            val param = HashMap<String, String>()
            // Asks for the first page of at most five results from the SOLUTIONS module, in the
            // language DeskCommonUtil reports.
            param["from"] = "1"
            param["limit"] = "5"
            param["searchModule"] = "SOLUTIONS"
            param["searchStr"] = searchStr
            param["locale"] = DeskCommonUtil.getInstance().language
            DeskBaseAPIRepository.getInstance(context).globalSearch(GlobalSearchCallback(onFailure, searchStr, this@ArticleSearchBinder,onSuccess), param)
        }
    }

    override fun getDiffUtil(): ZPlatformDiffUtil {
        return object : ZPlatformDiffUtil() {
            override fun isContentSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // With no previous list every item counts as changed, which also avoids indexing
                // into an empty oldListData.
                if (oldListData.isEmpty()){
                    return false
                }
                val tempOldData =
                    oldListData[oldItemPosition] as ZPlatformContentPatternData
                val tempNewData =
                    currentListData[newItemPosition] as ZPlatformContentPatternData
                // Content equality is judged by uniqueId alone, the same test isItemSame uses, so
                // an item with the same id but new text is not redrawn.
                return tempOldData.uniqueId == tempNewData.uniqueId
            }

            override fun isItemSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                if (oldListData.isEmpty()){
                    return false
                }
                val tempOldData =
                    oldListData[oldItemPosition] as ZPlatformContentPatternData
                val tempNewData =
                    currentListData[newItemPosition] as ZPlatformContentPatternData
                return tempOldData.uniqueId == tempNewData.uniqueId
            }
        }
    }

    override fun onTextChange(recordId: String, fieldName: String, changedTxt: String?) {
        searchString = changedTxt
        // takeIf yields null for blank text, so no search starts and coroutineScope is null, which
        // the branch below uses to clear the results instead.
        val coroutineScope =
            CoroutineScope(Dispatchers.IO + Job()).takeIf { !changedTxt.isNullOrBlank() }?.launch {
                //short delay before triggering the search.
                delay(500)
                uiHandler?.search(changedTxt!!)
            }

        if(coroutineScope == null){
            oldListData.clear()
            currentListData.clear()
            uiHandler?.clearData()
        }

        // The typed text is passed on through the navigation result on every change, blank or not.
        navHandler?.setResult("navigateToKBArticle", Bundle().apply {
            putString("changedTxt", changedTxt)
        })
    }

    class GlobalSearchCallback(
        private val onFailure: (ZDPortalException) -> Unit,
        private val searchString: String,
        private val outer: ArticleSearchBinder,
        private val onSuccess: (KBArticlesList) -> Unit

    ) : ZDPortalCallback.GlobalSearchCallback {
        override fun onException(ex: ZDPortalException?) {
            // A null exception is ignored, so onFailure is not called for it.
            if (ex != null) {
                onFailure.invoke(ex)
            }
        }

        override fun onSearchCompleted(result: JsonObject?) {
            // Drops the response when the binder's searchString has changed since the request,
            // e.g. a result for "pri" arriving after the user typed "print".
            if (result != null && searchString == outer.searchString) {
                outer.oldListData.clear()
                // Snapshots the list shown now as the old list, so the diff compares it against
                // the list built from this response.
                outer.oldListData.addAll(outer.currentListData)
                onSuccess(outer.gson.fromJson(result, KBArticlesList::class.java))
            }
        }
    }
}
