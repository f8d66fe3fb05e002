/*
 * Callbacks a detail screen gives to renderSegment: one turns header data and collected child view
 * data into filled items, one runs on the rendered wrapper.
 */
package com.zoho.desk.platform.sdk.ui.classic.screens

import android.view.ViewGroup
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

internal data class DetailAdapterData(
    val getDetailItems: (
        data: ZPlatformContentPatternData,
        segmentChildrenList: ArrayList<ZPlatformViewData>?
    ) -> ArrayList<ZPlatformViewData>?,
    val onLayoutRendered: (ViewGroup) -> Unit,
    val componentListener: ZPlatformComponentListener?
)
