/*
 * Function object bound to one content item: it forwards a view-data list, together with that
 * item's content data, to the adapter's getItems transform and returns the result, which may be
 * null.
 */
package com.zoho.desk.platform.sdk.ui.classic.recyclerview.adapter

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

internal class LoaderTransformLambda(
    owner: PatternListAdapter,
    contentData: ZPlatformContentPatternData
): (ArrayList<ZPlatformViewData>) -> ArrayList<ZPlatformViewData>? {

    private val contentData = contentData
    private val owner = owner

    override fun invoke(list: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData>? {
        val transform = owner.adapterData.getItems
        return transform.invoke(
            this.contentData,
            list
        )
    }
}
