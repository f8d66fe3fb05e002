/*
 * Resolves a color name to its int from the current theme, which getColor asks ZohoGCUtil for on
 * each call instead of keeping a copy.
 */
package com.zoho.gc.gc_base

import android.graphics.Color

internal object ZDThemeUtil {
    fun getColor(colorName : ZDColorEnum?): Int {
        val theme = ZohoGCUtil.getCurrentThemeBuilder()

        // Each ZDColorEnum constant has its own branch, so only a null colorName reaches else,
        // which returns 0 from "#00000000", a fully transparent color.
        when (colorName)
        {
            ZDColorEnum.COLOR_PRIMARY -> return theme.colorPrimary

            ZDColorEnum.COLOR_PRIMARY_DARK -> return theme.colorPrimaryDark

            ZDColorEnum.COLOR_ACCENT ->return theme.colorAccent

            ZDColorEnum.WINDOW_BACKGROUND ->return theme.windowBackground

            ZDColorEnum.LEFT_BUBBLE_COLOR ->return theme.leftBubbleColor

            ZDColorEnum.TEXT_COLOR_PRIMARY ->return theme.textColorPrimary

            ZDColorEnum.TEXT_COLOR_SECONDARY ->return theme.textColorSecondary

            ZDColorEnum.COLOR_ON_PRIMARY ->return theme.colorOnPrimary

            ZDColorEnum.ICON_TINT ->return theme.iconTint

            ZDColorEnum.DIVIDER ->return theme.divider

            ZDColorEnum.LIST_SELECTOR ->return theme.listSelector

            ZDColorEnum.HINT ->return theme.hint

            ZDColorEnum.ERROR_COLOR ->return theme.errorColor

            ZDColorEnum.FORM_FIELD_BORDER ->return theme.formFieldBorder

            else -> return Color.parseColor("#00000000")
        }
    }

    /**
     * getColor matches constants by name, so their order doesn't matter; a new constant without
     * its own branch would fall to the transparent else case.
     */
    enum class ZDColorEnum {
        COLOR_ACCENT,
        TEXT_COLOR_PRIMARY,
        COLOR_ON_PRIMARY,
        LEFT_BUBBLE_COLOR,
        COLOR_PRIMARY,
        COLOR_PRIMARY_DARK,
        WINDOW_BACKGROUND,
        TEXT_COLOR_SECONDARY,
        ICON_TINT,
        DIVIDER,
        LIST_SELECTOR,
        HINT,
        ERROR_COLOR,
        FORM_FIELD_BORDER
    }
}
