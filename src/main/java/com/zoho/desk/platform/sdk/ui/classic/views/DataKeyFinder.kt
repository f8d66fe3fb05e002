/*
 * Looks up view data by key in a captured list and writes the captured text into the match.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

internal class DataKeyFinder(
    private val viewDataList: ArrayList<ZPlatformViewData>,
    private val text: String
) : (String) -> ZPlatformViewData?{
    override fun invoke(dataKey: String): ZPlatformViewData? {
        // find stops at the first entry whose key matches, so with duplicate keys only that entry
        // is updated. When nothing matches, the result is null and no data is set.
        return viewDataList.find { it.key == dataKey }?.apply {
            setData(text)
        }
    }

}
