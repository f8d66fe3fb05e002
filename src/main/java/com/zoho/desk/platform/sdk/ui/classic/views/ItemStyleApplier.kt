/*
 * Implements the style callback that ViewStyles.applyItemStyle invokes. A separator-line style
 * paints the view with a rounded solid GradientDrawable, while any other style goes to
 * ViewStyles.applyViewStyle. The parent's visibility is then set from the same view data for every
 * style.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ViewStyles
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.theme.ThemeColorResolver
import com.zoho.desk.platform.sdk.ui.util.ColorUtils2
import kotlin.math.max

/** Applies item style (separator or view style) to [view] and visibility to [parent]. */
internal class ItemStyleApplier(
    private val view: View,
    private val parent: ViewGroup,
    private val item: ZPlatformUIProto.ZPItem,
    private val holder: ZPlatformComponentListener?,
    private val viewData: ZPlatformViewData?
) : (ZPlatformUIProto.ZPItemStyle) -> Unit {
    override fun invoke(itemStyle: ZPlatformUIProto.ZPItemStyle) {
        val dataColor = ColorUtils2.resolveDataColor(viewData?.dataColor)
        when (itemStyle.separatorType) {
            ZPlatformUIProto.ZPItemStyle.ZPSeparatorType.ZPItemSeparatorLine -> {
                val drawable = GradientDrawable()
                // The data colour goes to the theme resolver as the third argument. If nothing
                // resolves, the drawable stays unfilled.
                ThemeColorResolver.resolveColor(
                    itemStyle.bgColorId,
                    holder?.zPlatformThemeData,
                    dataColor
                )?.let {
                    drawable.setColor(it.toInt())
                }
                // For a height of 1 and a width of 40, this picks 40, which dpToPx converts before
                // it becomes the corner radius.
                val lineWidth = max(
                    item.itemSizeAttribute.height.value,
                    item.itemSizeAttribute.width.value
                )
                // Corner radius comes from the larger of the item's height and width.
                drawable.cornerRadius = ColorUtils2.dpToPx(lineWidth, view.context)

                view.background = drawable
                // Only separators set the view's own visibility here; the parent's visibility is
                // set after the when for every style.
                ViewStyles.applyVisibility(view, viewData)
            }

            else -> {
                ViewStyles.applyViewStyle(view, holder, itemStyle, dataColor)
            }
        }
        ViewStyles.applyVisibility(parent, viewData)
    }
}
