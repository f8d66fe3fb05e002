/*
 * Resolves a text style's font style, a typeface and colour values from a ThemeLoader. The aliases
 * and ThemeColorResolver only forward to the first three extension functions, unchanged.
 */
package com.zoho.desk.platform.sdk.ui.theme

import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPFontStyle
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPTextStyle
import com.zoho.desk.platform.sdk.data.ThemeLoader

/**
 * Returns the first style whose fontStyleUid equals the text style's fontStyleId. A null theme,
 * font theme or list gives null.
 */
internal fun ZPTextStyle?.findFontStyle(theme: ThemeLoader?) = theme?.fontTheme?.fontStyles?.find {
    it.fontStyleUid == this?.fontStyleId
}

/**
 * All styles with the same fontWeight share one typeface.
 */
internal fun ZPFontStyle.resolveTypeface(theme: ThemeLoader?) = theme?.fontTheme?.fontTypefaces?.get(this.fontWeight)

/**
 * A null or empty key gives null, and "{$dynamic}" returns integer even when there is no theme.
 * Any other key is read from activeColors as rgbColorInt.
 */
internal fun String?.resolveMappedInteger(theme: ThemeLoader?, integer: Int? = null) = when {
    this.isNullOrEmpty() -> null
    this == "{\$dynamic}" -> integer
    else -> theme?.activeColors?.get(this)?.rgbColorInt
}

// The names the callers use for the lookups above.
internal fun String?.getColor(theme: ThemeLoader?, dataColor: Int?) = resolveMappedInteger(theme, dataColor)
/**
 * fallBackColor is returned only for the {$dynamic} key, not when a key is missing from the theme.
 */
internal fun String?.getColorByKey(theme: ThemeLoader?, fallBackColor: Int?) = resolveMappedInteger(theme, fallBackColor)
internal fun String?.resolveColor(theme: ThemeLoader?, dataColor: Int? = null) = resolveMappedInteger(theme, dataColor)
internal fun ZPTextStyle?.toFontStyle(theme: ThemeLoader?) = findFontStyle(theme)
internal fun ZPFontStyle.toFont(theme: ThemeLoader?) = resolveTypeface(theme)

internal object ThemeColorResolver {
    fun resolveColor(colorId: String?, theme: ThemeLoader?, dataColor: Int? = null) = colorId.resolveMappedInteger(theme, dataColor)
    fun resolve(colorId: String?, theme: ThemeLoader?, dataColor: Int? = null) = colorId.resolveMappedInteger(theme, dataColor)
    fun resolveTintColor(colorId: String?, theme: ThemeLoader?, dataColor: Int? = null) = colorId.resolveMappedInteger(theme, dataColor)
    fun getColorFromId(colorId: String?, theme: ThemeLoader?, dataColor: Int? = null) = colorId.resolveMappedInteger(theme, dataColor)
    fun resolveMappedInteger(colorId: String?, theme: ThemeLoader?, integer: Int? = null) = colorId.resolveMappedInteger(theme, integer)
    fun findFontStyle(textStyle: ZPTextStyle?, theme: ThemeLoader?) = textStyle.findFontStyle(theme)
}
