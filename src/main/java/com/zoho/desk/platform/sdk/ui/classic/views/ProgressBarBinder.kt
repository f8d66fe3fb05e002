/*
 * Binds a progress bar from its item style and data, with two paths chosen by isChild. Child bars
 * get the full view style and take their progress from the data. Other bars only tint their
 * indeterminate drawable. Visibility is applied in both cases.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import android.content.res.ColorStateList
import android.os.Build
import android.widget.ProgressBar
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ViewStyles
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.theme.ThemeColorResolver
import com.zoho.desk.platform.sdk.ui.util.ColorUtils2

internal fun bindProgressBar(
    progressBar: ProgressBar,
    data: ZPlatformViewData?,
    item: ZPlatformUIProto.ZPItem,
    context: ZPlatformComponentListener?,
    isChild: Boolean
) {
    ViewStyles.applyItemStyle(item, context, data) { containerStyle ->
        val parentBgColor = ColorUtils2.normalizeColor(data?.dataColor)
        // Child bars get the default view styling with the normalized data color as the parent
        // background.
        if (isChild) {
            ViewStyles.applyViewStyleWithDefaults(
                progressBar,
                context,
                containerStyle,
                parentBgColor
            )
        } else {
            // Non-child bars get only their indeterminate tint, resolved from the background color
            // id; below API 21 they get no tint.
            if (Build.VERSION.SDK_INT >= 21) {
                ThemeColorResolver.resolveColor(containerStyle.bgColorId, context?.zPlatformThemeData, parentBgColor)?.let {
                    progressBar.indeterminateTintList = ColorStateList.valueOf(it)
                }
            }
        }
        ViewStyles.applyVisibility(progressBar, data)
    }

    // Progress is read only for child bars and only when rawData is an Int, e.g. 40 sets progress
    // to 40; a string "40" fails the cast and nothing changes.
    if (data != null && isChild) {
        (data.dataValue?.rawData as? Int?)?.let {
            // Skips the assignment when the value already matches.
            if (progressBar.progress != it) {
                progressBar.progress = it
            }
        }
    }
}

// Callers reach the binder through this object.
object ProgressBarBinder {
    /**
     * Forwards every argument unchanged to the file-level function.
     */
    fun bindProgressBar(progressBar: ProgressBar, data: ZPlatformViewData?, item: ZPlatformUIProto.ZPItem, context: ZPlatformComponentListener?,
        isChild: Boolean) = com.zoho.desk.platform.sdk.ui.classic.views.bindProgressBar(progressBar, data, item, context, isChild)
}
