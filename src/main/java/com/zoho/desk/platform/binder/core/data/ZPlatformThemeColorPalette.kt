package com.zoho.desk.platform.binder.core.data

import androidx.annotation.ColorInt

/**
 * The color palette holding themed colors, each keyed by its RUId.
 *
 * @constructor Create empty Z platform theme color palette
 */
class ZPlatformThemeColorPalette private constructor() {
    val colors = hashMapOf<String, Int>()

    /**
     * Builder for Z platform theme color palette
     *
     * @constructor Create empty Builder
     */
    class Builder {
        private val colors = hashMapOf<String, Int>()

        /**
         * Add color to color palette with respect to RUId & themed color value in [Int]
         */
        fun add(colorRUId: String, @ColorInt rgbColorInt: Int): Builder {
            // Adding an RUId that is already present replaces its earlier color.
            colors[colorRUId] = rgbColorInt
            return this
        }

        /**
         * Build Z platform theme color palette
         */
        fun build(): ZPlatformThemeColorPalette {
            return ZPlatformThemeColorPalette().also {
                // The builder's map is copied into the palette, so later add calls on the same
                // builder do not change palettes already built.
                it.colors.putAll(colors)
            }
        }
    }
}
