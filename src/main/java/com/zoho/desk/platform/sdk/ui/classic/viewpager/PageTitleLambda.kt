/*
 * Resolves a tab's title in three steps: the resolver's data for the page's uniqueId, then the
 * page's own pageTitle, then a generated label.
 */
package com.zoho.desk.platform.sdk.ui.classic.viewpager

import com.zoho.desk.platform.binder.core.data.ZPlatformPageContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

/** Functor resolving a tab title from the page content, falling back to "Page- position". */
class PageTitleLambda(
    val pageContents: ArrayList<ZPlatformPageContentPatternData>,
    val titleResolver: (String) -> ZPlatformViewData?,
) : (Int) -> String {
    override fun invoke(position: Int): String {
        // The position must be a valid index into pageContents, or this throws.
        val pageContent = pageContents[position]
        val title = titleResolver(pageContent.uniqueId)?.dataValue?.data
        if(title != null) {
            return title
        } else {
            // With no resolved data and a null pageTitle, position 2 gives "Page- 2".
            return pageContent.pageTitle ?: "Page- $position"
        }
    }
}
