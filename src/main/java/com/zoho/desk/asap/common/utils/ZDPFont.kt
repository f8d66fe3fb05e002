/*
 * Bundles up to ten optional Typeface weights into an immutable holder that can only be created
 * through its nested Builder. Each Builder setter stores one weight and returns the same Builder
 * through apply, so calls can be chained, and build copies the current values into a new ZDPFont.
 * Any weight that is never set stays null.
 */
package com.zoho.desk.asap.common.utils

import android.graphics.Typeface

/**
 * The constructor is private, so callers must go through Builder.build to get an instance.
 */
class ZDPFont private constructor(
    val regular: Typeface? = null,
    val light: Typeface? = null,
    val medium: Typeface? = null,
    val thin: Typeface? = null,
    val bold: Typeface? = null,
    val black: Typeface? = null,
    val semibold: Typeface? = null,
    val heavy: Typeface? = null,
    val ultralight: Typeface? = null,
    val unrecognised: Typeface? = null
) {
    /**
     * Builder is a data class, so two builders holding the same typefaces compare equal and can be
     * copied with copy.
     */
    data class Builder(
        private var regular: Typeface? = null,
        private var light: Typeface? = null,
        private var medium: Typeface? = null,
        private var thin: Typeface? = null,
        private var bold: Typeface? = null,
        private var black: Typeface? = null,
        private var semibold: Typeface? = null,
        private var heavy: Typeface? = null,
        private var ultralight: Typeface? = null,
        private var unrecognised: Typeface? = null
    ) {
        fun setBlack(black: Typeface?) = apply { this.black = black }

        fun setBold(bold: Typeface?) = apply { this.bold = bold }

        /**
         * Stores the heavy weight despite the method's spelling.
         */
        fun setHeave(heavy: Typeface?) = apply { this.heavy = heavy }

        fun setLight(light: Typeface?) = apply { this.light = light }

        fun setMedium(medium: Typeface?) = apply { this.medium = medium }

        fun setRegular(regular: Typeface?) = apply { this.regular = regular }

        fun setSemiBold(semibold: Typeface?) = apply { this.semibold = semibold }

        fun setThin(thin: Typeface?) = apply { this.thin = thin }

        fun setUltraLight(ultralight: Typeface?) = apply { this.ultralight = ultralight }

        fun setUnRecognised(unrecognised: Typeface?) = apply { this.unrecognised = unrecognised }

        /**
         * Arguments are passed by position in the constructor's order, so reordering either
         * parameter list would silently swap weights.
         */
        fun build() = ZDPFont(regular, light, medium, thin, bold, black, semibold, heavy, ultralight, unrecognised)

    }
}
