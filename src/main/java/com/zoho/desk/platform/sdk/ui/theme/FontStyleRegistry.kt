/*
 * Keeps the theme's font styles and one typeface per weight, and downloads fonts through the
 * Google Play Services font provider. loadFallbackFont turns a family key and a weight into a
 * provider query and builds the typeface. It then saves the first font file to disk. If no
 * typeface could be built, it reuses the regular typeface in fontTypefaces, so that entry must be
 * stored before other weights are requested.
 */
package com.zoho.desk.platform.sdk.ui.theme

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Typeface
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPFontStyle
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPFontWeightType
import com.zoho.desk.platform.sdk.data.StringBuilderHelper
import com.zoho.desk.platform.sdk.view.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.EnumMap

class FontStyleRegistry {

    val fontStyles = ArrayList<ZPFontStyle>()
    /**
     * Only the regular entry is read here, and nothing in this class writes to this map.
     */
    val fontTypefaces = EnumMap<ZPFontWeightType, Typeface>(ZPFontWeightType::class.java)

    @Throws(PackageManager.NameNotFoundException::class, IOException::class)
    internal fun loadFallbackFont(context: Context, family: String, weight: ZPFontWeightType, fetchContext: Context, file: File): Typeface? {
        // Keys match case-sensitively: for example, "robotoslab" with bold gives "name=Roboto
        // Slab&weight=700". Any other family becomes Roboto, and regular or unlisted weights
        // become 400.
        val source = StringBuilderHelper.createStringBuilder("name=" + when(family) {
            "lato" -> "Lato"
            "robotoslab" -> "Roboto Slab"
            else -> "Roboto"
        }).append(when(weight) {
            ZPFontWeightType.thin -> "&weight=100"
            ZPFontWeightType.light -> "&weight=300"
            ZPFontWeightType.medium -> "&weight=500"
            ZPFontWeightType.bold -> "&weight=700"
            else -> "&weight=400"
        }).toString()
        val request = FontRequest(
            "com.google.android.gms.fonts",
            "com.google.android.gms",
            source,
            R.array.com_google_android_gms_fonts_certs
        )
        var typeface: Typeface? = null
        val result = FontsContractCompat.fetchFonts(fetchContext, null, request)
        // Any other status returns null and skips the regular-weight fallback below.
        if (result.statusCode == FontsContractCompat.FontFamilyResult.STATUS_OK) {
            typeface = FontsContractCompat.buildTypeface(fetchContext, null, result.fonts)
            if (typeface != null) {
                // Parent directories are created first because createNewFile fails when the folder
                // is missing.
                file.parentFile?.mkdirs()
                file.createNewFile()

                // Keep a local copy of the downloaded font file
                context.contentResolver.openInputStream(result.fonts[0].uri)?.copyTo(FileOutputStream(file))
            }

            // Fall back to the regular weight when this weight could not be built
            if (weight != ZPFontWeightType.regular && typeface == null && fontTypefaces[ZPFontWeightType.regular] != null)
                typeface = fontTypefaces[ZPFontWeightType.regular]
        }
        return typeface
    }
}
