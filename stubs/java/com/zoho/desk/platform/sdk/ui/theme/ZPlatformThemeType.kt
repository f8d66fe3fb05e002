// Stand-in for the help-desk platform's theme mode (bundled SDK class missing from the sources), written from its callers.
package com.zoho.desk.platform.sdk.ui.theme

/** Which palette the platform draws with: the device's night mode (SYSTEM), or always LIGHT / DARK. */
enum class ZPlatformThemeType {
    SYSTEM,
    LIGHT,
    DARK
}
