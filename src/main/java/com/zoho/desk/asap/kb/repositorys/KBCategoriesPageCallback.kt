/*
 * Persists a downloaded page of categories via KbRepository.persistCategories; a first-page error
 * other than code 101 clears every local table before the failure is reported.
 */
package com.zoho.desk.asap.kb.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.KBCategoriesList
import com.zoho.desk.asap.kb.entities.KBCategoryEntitiy

class KBCategoriesPageCallback(
    private val repository: KbRepository,
    private val onSuccess: (categories: List<KBCategoryEntitiy>, navigateToArticles: Boolean, shouldNavigateToArticles: Boolean) -> Unit,
    private val onFailure: (exception: ZDPortalException) -> Unit,
    private val page: Int,
    private val pageSize: Int
) : ZDPortalCallback.KBCategoriesCallback {
    override fun onException(exception: ZDPortalException) {
        if (page == 1 && exception.errorCode != 101) {
            repository.database.clearAllTables()
        }
        onFailure(exception)
    }

    override fun onKBCategoriesDownloaded(kbCategoriesList: KBCategoriesList?) {
        // The has-more flag is true only for a page exactly pageSize long, e.g. 20 of 20 but not
        // 12 of 20; a null list or null data gives false.
        KbRepository.persistCategories(
            repository, "", null, kbCategoriesList,
            onSuccess, onFailure,
            false,
            kbCategoriesList?.data?.let { it.size == pageSize } == true
        )
    }
}
