// Stand-in for the help-desk platform's utility bridge (bundled SDK class missing from the sources), written from its callers.
package com.zoho.desk.platform.binder.core.action

import com.bumptech.glide.load.model.GlideUrl
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPageContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

/** Optional services of a binder: image download, pager pages, suggestions, nested list items. */
interface ZPlatformUtilityBridge {
    fun downloadImage(photoUrl: String, onCompletion: (GlideUrl, String) -> Unit) {}
    fun getZPlatformViewPagerData(recordId: String, fieldName: String): ArrayList<ZPlatformPageContentPatternData>? = null
    fun getZPlatformSuggestionData(query: CharSequence?): ArrayList<ZPlatformContentPatternData>? = null
    fun bindNestedListItem(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData>? = null
    fun isItemCacheNeeded(): Boolean = false
}
