/*
 * Stores a single downloaded category and then reports the SDK object to the caller, unless a
 * stored root-category restriction excludes it. The category is converted to entities through the
 * database's toEntities helper and inserted; a constraint error triggers one retry, and an error
 * on that retry propagates out of the callback.
 */
package com.zoho.desk.asap.kb.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.KBCategory
import android.database.sqlite.SQLiteConstraintException

class KBCategoryStoreCallback(
    private val repository: KbRepository,
    private val onFailure: (exception: ZDPortalException) -> Unit,
    private val onSuccess: (kbCategory: KBCategory) -> Unit
) : ZDPortalCallback.KBCategoryCallback {
    override fun onKBCategoryDownloaded(kbCategory: KBCategory) {
        val rootCategories = repository.prefUtil.kbRootCategIds
        // A null or empty root-id list means no restriction; otherwise a category whose root is
        // not listed fails with code 403 and nothing is stored.
        if (!rootCategories.isNullOrEmpty() && !rootCategories.contains(kbCategory.rootCategoryId)) {
            onFailure(ZDPortalException(403, "Un Authenticated"))
        } else {
            val cataegoryList = ArrayList<KBCategory>()
            cataegoryList.add(kbCategory)
            val kbCategoryEntityList = repository.database.toEntities(
                cataegoryList[0].rootCategoryId, cataegoryList,
                ArrayList(), 0
            )
            try {
                repository.database.deskKBDAO().insertCategories(kbCategoryEntityList)
            } catch (ex: SQLiteConstraintException) {
                // Retry without the parent link when it violates a constraint
                kbCategoryEntityList[0].parentCategoryId = null
                repository.database.deskKBDAO().insertCategories(kbCategoryEntityList)
            }
            onSuccess(kbCategory)
        }
    }

    override fun onException(exception: ZDPortalException) {
        onFailure(exception)
    }

}
