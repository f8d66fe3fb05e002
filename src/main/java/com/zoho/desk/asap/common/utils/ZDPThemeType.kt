/*
 * Declares three theme constants with no fields or behavior of their own.
 */
package com.zoho.desk.asap.common.utils

enum class ZDPThemeType {
    SYSTEM,
    LIGHT,
    DARK
}
