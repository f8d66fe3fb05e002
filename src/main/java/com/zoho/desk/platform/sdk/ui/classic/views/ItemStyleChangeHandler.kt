/*
 * Applies a style to a zoomable image and records in a shared flag whether that style differs from
 * the item's base style.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import com.zoho.desk.image.ZDImageView
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ViewStyles
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import kotlin.jvm.internal.Ref

internal class ItemStyleChangeHandler(
    private val styleChanged: Ref.BooleanRef,
    private val item: ZPlatformUIProto.ZPItem,
    private val imageView: ZDImageView,
    private val context: ZPlatformComponentListener?,
    private val viewData: ZPlatformViewData?
) : (ZPlatformUIProto.ZPItemStyle) -> Unit {
    override fun invoke(style: ZPlatformUIProto.ZPItemStyle) {
        // The flag is overwritten on every call, so it reflects only the latest style. A style
        // equal to item.style gives false, and any other gives true.
        styleChanged.element = style != item.style
        ViewStyles.applyZoomImageStyle(imageView, item, context, style, viewData)
    }

}
