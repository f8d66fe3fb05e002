/*
 * Holds a fixed set of color ints for the UI plus the dark-mode flag, and can be created only
 * through the nested Builder. A caller makes a Builder with the flag, which picks light or dark
 * defaults, overrides any colors with chained setters, then calls build to copy the current values
 * into a ZDTheme. Later setter calls on the same builder don't change themes already built.
 */
package com.zoho.gc.gc_base

import android.graphics.Color

/**
 * The private constructor leaves Builder.build as the only way to create an instance, and every
 * property is a val, so a theme never changes once made.
 */
class ZDTheme private constructor(
    val colorPrimary: Int,
    val colorPrimaryDark: Int,
    val colorAccent: Int,
    val windowBackground: Int,
    val leftBubbleColor: Int,
    val textColorPrimary: Int,
    val textColorSecondary: Int,
    val colorOnPrimary: Int,
    val iconTint: Int,
    val divider: Int,
    val listSelector: Int,
    val hint: Int,
    val formFieldBorder: Int,
    val errorColor: Int,
    val isDarkMode: Boolean
) {

    /**
     * As a data class, Builder gets equals, hashCode and toString from its constructor property
     * only, so two builders with the same isDarkMode compare equal even when their overridden
     * colors differ.
     */
    data class Builder(private val isDarkMode: Boolean) {
        /**
         * Defaults are picked once from isDarkMode when the builder is created; Color.parseColor
         * reads a six-digit hex string as an opaque ARGB int, so for example "#FFFFFF" becomes
         * 0xFFFFFFFF.
         */
        private var colorPrimary: Int = if (!isDarkMode) Color.parseColor("#3F51B5") else Color.parseColor("#262F3D")
        private var colorPrimaryDark: Int = if (!isDarkMode) Color.parseColor("#3F51B5") else Color.parseColor("#262F3D")
        /**
         * Accent, on-primary and form-field-border defaults are the same in both modes.
         */
        private var colorAccent: Int = Color.parseColor("#3F51B5")
        private var windowBackground: Int = if (!isDarkMode) Color.parseColor("#FFFFFF") else Color.parseColor("#1b212b")
        private var leftBubbleColor: Int = Color.parseColor(if (!isDarkMode) "#F4F7FA" else "#232B38")
        private var textColorPrimary: Int = Color.parseColor(if (!isDarkMode) "#151522" else "#E2E4E6")
        private var textColorSecondary: Int = if (!isDarkMode) Color.parseColor("#8891A5") else Color.parseColor("#A8B0BD")
        private var colorOnPrimary: Int = Color.parseColor("#FFFFFF")
        private var iconTint: Int = if (!isDarkMode) Color.parseColor("#6D6D74") else Color.parseColor("#A8B0BD")
        private var divider: Int = Color.parseColor(if (!isDarkMode) "#EBEEF3" else "#2D3748")
        private var listSelector: Int = Color.parseColor(if (!isDarkMode) "#F1F7FE" else "#2C3B4D")
        private var hint: Int = Color.parseColor(if (!isDarkMode) "#69768C" else "#8E949F")
        private var formFieldBorder: Int = Color.parseColor("#B8C4D1")
        private var errorColor: Int = Color.parseColor(if (!isDarkMode) "#DB6154" else "#FF6B6B")

        /**
         * Each setter stores the int as given, with no check, and returns this builder, so calls
         * chain as in Builder(true).setColorAccent(c).setErrorColor(e).build().
         */
        fun setColorPrimary(colorPrimary: Int): ZDTheme.Builder {
            this.colorPrimary = colorPrimary
            return this
        }

        fun setColorPrimaryDark(colorPrimaryDark: Int): ZDTheme.Builder {
            this.colorPrimaryDark = colorPrimaryDark
            return this
        }

        fun setColorAccent(colorAccent: Int): ZDTheme.Builder {
            this.colorAccent = colorAccent
            return this
        }

        fun setWindowBackground(windowBackground: Int): ZDTheme.Builder {
            this.windowBackground = windowBackground
            return this
        }

        fun setLeftBubbleColor(leftBubbleColor: Int): ZDTheme.Builder {
            this.leftBubbleColor = leftBubbleColor
            return this
        }

        fun setTextColorPrimary(textColorPrimary: Int): ZDTheme.Builder {
            this.textColorPrimary = textColorPrimary
            return this
        }

        fun setTextColorSecondary(textColorSecondary: Int): ZDTheme.Builder {
            this.textColorSecondary = textColorSecondary
            return this
        }

        fun setColorOnPrimary(colorOnPrimary: Int): ZDTheme.Builder {
            this.colorOnPrimary = colorOnPrimary
            return this
        }

        fun setIconTint(iconTint: Int): ZDTheme.Builder {
            this.iconTint = iconTint
            return this
        }

        fun setDividerColor(divider: Int): ZDTheme.Builder {
            this.divider = divider
            return this
        }

        fun setListSelectorColor(listSelector: Int): ZDTheme.Builder {
            this.listSelector = listSelector
            return this
        }

        fun setHintColor(hint: Int): ZDTheme.Builder {
            this.hint = hint
            return this
        }

        fun setFormFieldBorder(formFieldBorder: Int): ZDTheme.Builder {
            this.formFieldBorder = formFieldBorder
            return this
        }

        fun setErrorColor(errorColor: Int): ZDTheme.Builder {
            this.errorColor = errorColor
            return this
        }

        /**
         * Copies each current value into a new theme; ints are copied by value, so the builder can
         * be changed and built again without touching earlier themes.
         */
        fun build(): ZDTheme {
            return ZDTheme(
                colorPrimary = colorPrimary,
                colorPrimaryDark = colorPrimaryDark,
                colorAccent = colorAccent,
                windowBackground = windowBackground,
                leftBubbleColor = leftBubbleColor,
                textColorPrimary = textColorPrimary,
                textColorSecondary = textColorSecondary,
                colorOnPrimary = colorOnPrimary,
                iconTint = iconTint,
                divider = divider,
                listSelector = listSelector,
                hint = hint,
                isDarkMode = isDarkMode,
                formFieldBorder = formFieldBorder,
                errorColor = errorColor
            )
        }
    }
}
