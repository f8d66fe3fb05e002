/*
 * Serves as the shared base for knowledge-base list screens. It records the locale resolved when
 * the binder is built, and on each initialize it compares that value with the current one; if they
 * differ, it clears the loaded list and restarts paging from index 1. It also localizes the top
 * navigation items and fills navigation bundles for opening an article or the language chooser. It
 * sets the search target from the configured search scope.
 */
package com.zoho.desk.asap.kb.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.asap.kb.ZDPortalKB
import com.zoho.desk.asap.kb.entities.KBArticleEntity
import com.zoho.desk.asap.kb.utils.KBConfigManager
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import java.util.ArrayList

internal abstract class KBListBinder(var c: Context, var latestLocale: String = KBConfigManager.instance.resolveLocale(c)): ZDPortalListBinder(c, ZDPCommonConstants.KB_ID) {

    var isLocaleChanged = false
    /**
     * Only read by getBundle for "openArticleDetail"; when null, that bundle carries no article
     * id, title or category name.
     */
    var selectedArticle: KBArticleEntity? = null

    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        super.bindTopNavigation(items)
        KBConfigManager.instance.localizeViewItems(context, items)
        return items
    }

    override fun getBundle(actionKey: String): Bundle {
        val bundle = super.getBundle(actionKey)
        // Only these two action keys add entries; any other key returns the parent's bundle
        // unchanged.
        if (actionKey == "openArticleDetail") {
            bundle.putBoolean("isHideSideMenu", isHideSideMenu)
            selectedArticle?.let {
                bundle.putString("articleId", it.id)
                bundle.putString("categoryName", screenTitle)
                bundle.putString("articleTitle", it.title)
            }
        }
        else if (actionKey == "onLangChoserClick") {
            // The chooser receives the full locale list as JSON plus the currently resolved locale
            // as its preselected value.
            bundle.putString("menuData", KBConfigManager.instance.getLocalesJson(context))
            bundle.putString("selectedValues", KBConfigManager.instance.resolveLocale(context))
        }
        return bundle
    }

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)
        // Runs after the parent's initialize. For example, built under "en" and later initialized
        // under "fr", the list is emptied, fromIdx returns to 1 and isLocaleChanged becomes true;
        // nothing here sets it back to false.
        if (latestLocale != KBConfigManager.instance.resolveLocale(context)) {
            latestLocale = KBConfigManager.instance.resolveLocale(context)
            currentListData.clear()
            fromIdx = 1
            isLocaleChanged = true
        }
    }

    fun setSearchCategory(categoryId : String?, sectionId : String?) {
        // CATEGORY and SECTION scopes assign only when their id is non-null; a null id returns and
        // keeps the previous target, and other scopes change nothing.
        when(KBConfigManager.instance.getSearchScope(context)) {
            ZDPortalKB.SearchScope.GLOABAL -> currentKBSearchCategory = null
            ZDPortalKB.SearchScope.CATEGORY -> {
                categoryId ?: return
                currentKBSearchCategory = categoryId
            }
            ZDPortalKB.SearchScope.SECTION -> {
                sectionId ?: return
                currentKBSearchCategory = sectionId
            }
            else -> {}
        }
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        if (actionKey == "onLangChoserClick") {
            // The language chooser is handled here with the bundle from getBundle; every other
            // action goes to the parent.
            navHandler?.startNavigation(
                ZPlatformNavigationData()
                    .add()
                    .passData(getBundle(actionKey))
                    .build()
            )
        } else {
            super.doPerform(actionKey, data)
        }
    }

}
