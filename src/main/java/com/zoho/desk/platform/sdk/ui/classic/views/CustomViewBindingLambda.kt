/*
 * A function object that restyles a persistent scroll view whenever new view data arrives. It
 * applies the container style, turns nested scrolling on or off from the scroll style, and tints
 * the edge glow.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ViewStyles
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.customviews.PersistentScrollView
import com.zoho.desk.platform.sdk.ui.theme.ThemeColorResolver
import com.zoho.desk.platform.sdk.ui.util.ColorUtils2

internal class CustomViewBindingLambda(
    private val customView: PersistentScrollView,
    private val item: ZPlatformUIProto.ZPItem,
    private val context: ZPlatformComponentListener?
) : (ZPlatformViewData?) -> Unit {

    override fun invoke(data: ZPlatformViewData?) {
        ViewStyles.applyItemStyle(item, context, data) { containerStyle ->
            ViewStyles.applyContainerStyle(customView, item, context, containerStyle, data)
            // Follows the scroll style's enabled flag on every bind, so a later update can switch
            // scrolling back off.
            customView.isNestedScrollingEnabled = containerStyle.getScrollStyle().getIsScrollEnabled()
            // Resolved from the style's tint id and theme, with the normalized data color also
            // passed in; when no color resolves, the edge glow is left as it was.
            ThemeColorResolver.resolveColor(
                containerStyle.tintColorId,
                context?.zPlatformThemeData,
                ColorUtils2.normalizeColor(data?.dataColor)
            )?.let {
                ViewStyles.tintEdgeGlow(customView, it)
            }
        }
    }
}
