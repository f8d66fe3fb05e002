/*
 * Base for knowledge-base list binders. It holds a KbRepository and a locale, which comes from
 * KBConfigManager for the context unless one is passed in. Retry runs the parent's retry, then
 * refreshes the UI. Every action first records the tapped article, and the show-more action then
 * starts navigation with that key's bundle.
 */
package com.zoho.desk.asap.kb.databinders

import android.content.Context

import com.zoho.desk.asap.kb.entities.KBArticleEntity
import com.zoho.desk.asap.kb.repositorys.KbRepository
import com.zoho.desk.asap.kb.utils.KBConfigManager
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData

internal abstract class KBListBinderBase(
    c: Context,
    var articleLocale: String = KBConfigManager.instance.resolveLocale(c)
) : KBListBinder(c) {

    var kbRepository = KbRepository.getInstance(c)


    override fun retryAction() {
        super.retryAction()
        uiHandler?.apply {  this.refresh() }
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)

        // The safe casts leave selectedArticle null when data is not content data holding a
        // KBArticleEntity.
        selectedArticle = (data as? ZPlatformContentPatternData)?.data as? KBArticleEntity

        when(actionKey){
            "zpShowMoreActionClicked" -> {
                navHandler?.startNavigation(
                    ZPlatformNavigationData.Builder()
                        .add()
                        .passData(getBundle(actionKey))
                        .build()
                )
            }
        }

    }
}
