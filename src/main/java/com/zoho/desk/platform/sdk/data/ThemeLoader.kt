/*
 * Builds light and dark color palettes and a font registry from a ZPApp, letting an optional UI
 * data bridge override colors and fonts. loadTheme fills both palettes, picks the active one
 * through applyThemeMode, then rebuilds fontTheme. applyThemeMode can be called again on its own
 * when the theme setting or the system night mode changes. Where the bridge gives nothing, colors
 * come from the proto's RGBA values and fonts from a cached roboto file or a loaded default.
 */
package com.zoho.desk.platform.sdk.data

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import androidx.core.graphics.ColorUtils
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.DelegatingUIDataBridge
import com.zoho.desk.platform.sdk.ui.theme.FontStyleRegistry
import com.zoho.desk.platform.sdk.ui.theme.ZPlatformThemeType
import java.io.File
import java.util.HashMap
import java.util.Locale

/**
 * Holds the theme described by the SDK and the ZPApp.
 *
 * State it owns:
 * - [lightColors] / [darkColors]  color palettes keyed by color uid
 * - [activeColors]                the palette for the current theme mode
 * - [fontTheme]                   registered font styles and typefaces
 */
class ThemeLoader {

    /**
     * rgbColorInt holds a packed Android ARGB color int.
     */
    data class PlatformColor(val rUid: String, var rgbColorInt: Int)

    var lightColors: HashMap<String, PlatformColor> = hashMapOf()
    var darkColors: HashMap<String, PlatformColor> = hashMapOf()

    /**
     * This starts as the same map object as lightColors, and later reassignments of lightColors do
     * not update it, so applyThemeMode must run after the palettes are rebuilt.
     */
    var activeColors = lightColors

    var fontTheme: FontStyleRegistry = FontStyleRegistry()

    fun applyThemeMode(parentContext: Context) {
        // The theme type is read from the shared AppDataStore singleton, so one setting governs
        // every ThemeLoader.
        val isDark = when (AppDataStore.getInstance().themeType) {
            ZPlatformThemeType.SYSTEM -> {
                // Masking keeps only the night bits of uiMode, and only UI_MODE_NIGHT_YES counts
                // as dark.
                val uiMode = parentContext.resources.configuration.uiMode and
                        Configuration.UI_MODE_NIGHT_MASK

                when (uiMode) {
                    Configuration.UI_MODE_NIGHT_YES -> true
                    Configuration.UI_MODE_NIGHT_NO -> false
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> false
                    else -> false
                }
            }

            ZPlatformThemeType.DARK -> true

            ZPlatformThemeType.LIGHT -> false
        }

        // Dark mode falls back to the light palette when no dark colors exist, so an app with an
        // empty darkColorsList always renders light.
        activeColors = if (isDark && darkColors.isNotEmpty()) darkColors else lightColors
    }

    /**
     * Populate [lightColors] and [darkColors] from the proto,
     * then apply the active palette for the currently selected theme mode.
     */
    fun loadTheme(parentContext: Context, uiData: ZPlatformUIProto.ZPApp, bridge: DelegatingUIDataBridge?) {
        lightColors = buildColorMap(
            entries = uiData.lightColorsList,
            bridge = bridge,
            isDarkTheme = false
        )
        darkColors = buildColorMap(
            entries = uiData.darkColorsList,
            bridge = bridge,
            isDarkTheme = true
        )

        applyThemeMode(parentContext)

        // A fresh registry replaces the old one, so no fonts carry over between loads.
        fontTheme = FontStyleRegistry().also { registry ->
            val fontStyles = uiData.fontStylesList
            registry.apply {
                this.fontStyles.clear()
                fontTypefaces.clear()
                this.fontStyles.addAll(fontStyles)

            }
            fontStyles.forEach { fontStyle ->
                registry.apply {

                    // The bridge's font for each weight comes first; with no bridge this stores
                    // null and the fallback below runs.
                    fontTypefaces[fontStyle.fontWeight] = bridge?.getFont(fontStyle.fontWeight)



                    // FALLBACK: If the bridge gave no font, use the cached file or load a default
                    if (fontTypefaces[fontStyle.fontWeight] == null && fontTypefaces[fontStyle.fontWeight] == null) {
                        // The name comes from the weight's name in English lowercase, which avoids
                        // locale-specific case rules; a weight named BOLD gives roboto-bold.ttf in
                        // the app's files directory.
                        val fileName = "roboto-${fontStyle.fontWeight.name.lowercase(Locale.ENGLISH)}.ttf"
                        val fontFile = File(parentContext.filesDir, fileName)

                        try {
                            // A zero-length file is not parsed, and the fallback loader is used
                            // instead.
                            val typeface = if (fontFile.exists() && fontFile.length() > 0) {
                                Typeface.createFromFile(fontFile)
                            } else {
                                loadFallbackFont(parentContext, "roboto", fontStyle.fontWeight, parentContext, fontFile)
                            }
                            typeface?.let {
                                fontTypefaces[fontStyle.fontWeight] = it

                            }
                        } catch (e: Exception) {
                            // If loading throws, the cached file is deleted so a later load does
                            // not reuse it, and this weight keeps a null typeface.
                            fontFile.delete()
                        }
                    }
                }
            }
        }
    }

    private fun buildColorMap(
        entries: List<ZPlatformUIProto.ZPColorRGB>,
        bridge: DelegatingUIDataBridge?,
        isDarkTheme: Boolean
    ): HashMap<String, PlatformColor> {
        val result = HashMap<String, PlatformColor>()
        // The palette is fetched once per map, and a bridge color found under an entry's rUid
        // takes precedence over the proto's RGBA values.
        val platformColorPalette = bridge?.getThemeColorPalette(isDarkTheme)
        entries.forEach { rgb ->
            val colorUid = rgb.colorUid
            val rUid = rgb.rUid
            val color = platformColorPalette?.colors?.get(rgb.rUid) ?: run {
                // Fully opaque colors skip alpha handling; otherwise a = 0.5 gives (0.5 *
                // 255).toInt() = 127.
                if (rgb.a == 1.0f) {
                    Color.rgb(rgb.r, rgb.g, rgb.b)
                } else {
                    // Android alpha is 0..255, so multiply the incoming 0.0..1.0 float by 255
                    val alpha = (rgb.a * 255).toInt()
                    ColorUtils.setAlphaComponent(Color.rgb(rgb.r, rgb.g, rgb.b), alpha)
                }
            }

            // Keyed by colorUid, while rUid is kept as the key used for bridge overrides; a
            // repeated colorUid keeps the last entry.
            result[colorUid] = PlatformColor(rUid, color)
        }
        return result
    }
}
