/*
 * Styles a floating action button from its item style and the bound data. Inside the style
 * callback it sets the background and the icon tint from resolved theme colors. The icon drawable
 * is then set from the data's placeholder icon.
 */
@file:JvmName("FabBinder")

package com.zoho.desk.platform.sdk.ui.classic.views

import android.content.res.ColorStateList
import android.os.Build
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ViewStyles
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.theme.ThemeColorResolver

internal fun bindFab(
    fab: FloatingActionButton,
    data: ZPlatformViewData?,
    item: ZPlatformUIProto.ZPItem,
    context: ZPlatformComponentListener?
) {
    ViewStyles.applyItemStyle(item, context, data) { containerStyle ->
        ViewStyles.applyImageStyle(fab, item, context, containerStyle, data)
        ThemeColorResolver.resolveColor(
            containerStyle.bgColorId,
            context?.zPlatformThemeData
        )?.let {
            // Sets both the plain background and the background tint list to the same color.
            fab.setBackgroundColor(it)
            fab.backgroundTintList = ColorStateList.valueOf(it)
        }
        // Unlike the other binders, the raw data color is passed here without normalizing.
        ThemeColorResolver.resolveColor(
            containerStyle.tintColorId,
            context?.zPlatformThemeData,
            data?.dataColor
        )?.let {
            // Icon tinting is applied only on API 21 and above; older devices keep the untinted
            // icon.
            if (Build.VERSION.SDK_INT >= 21) {
                fab.imageTintList = ColorStateList.valueOf(it)
            }
        }
    }
    // Runs outside the style callback, so the icon is replaced on every bind; null data or a
    // missing image clears it.
    fab.setImageDrawable(data?.imageValue?.placeHolderIcon)
}
