package com.zoho.desk.platform.sdk.ui.theme

import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPFontStyle
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPTextStyle
import com.zoho.desk.platform.sdk.data.ThemeLoader

internal fun ZPTextStyle?.findFontStyle(theme: ThemeLoader?) = theme?.fontTheme?.fontStyles?.find {
    it.fontStyleUid == this?.fontStyleId
}

internal fun ZPFontStyle.resolveTypeface(theme: ThemeLoader?) = theme?.fontTheme?.typefacesByWeight?.get(this.fontWeight)

/**
 * Null or empty keys give null, the "{$dynamic}" key returns integer, and any other key is read
 * from active colors.
 */
internal fun String?.resolveMappedInteger(theme: ThemeLoader?, integer: Int? = null) = when {
    this.isNullOrEmpty() -> null
    this == "{\$dynamic}" -> integer
    else -> theme?.activeColors?.get(this)?.rgbColorInt
}
