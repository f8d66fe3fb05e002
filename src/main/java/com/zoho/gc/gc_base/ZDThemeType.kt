/*
 * Three theme modes a caller can pick: SYSTEM, LIGHT or DARK.
 */
package com.zoho.gc.gc_base

enum class ZDThemeType {
    SYSTEM, LIGHT, DARK
}
