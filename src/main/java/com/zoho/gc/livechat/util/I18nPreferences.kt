/*
 * Keeps two language-and-version pairs, one for labels and one for timezone data, in the private
 * "ZohoGCPreferences" store. Each save writes the language and the version through one editor and
 * commits them together. Until anything is saved, the getters return "en_us" and version 0.
 */
package com.zoho.gc.livechat.util

import android.content.Context
import android.content.SharedPreferences

internal class I18nPreferences(context: Context) {
    private var preferences: SharedPreferences =
        context.getSharedPreferences("ZohoGCPreferences", Context.MODE_PRIVATE)

    internal fun getLabelsLanguage(): String {
        // The stored default is "en_us"; the elvis fallback only applies if the store hands back
        // null.
        return preferences.getString("i18_labels_language", "en_us") ?: ""
    }

    internal fun saveLabels(language: String, version: Int) {
        val editor = preferences.edit()

        editor.putString("i18_labels_language", language)
        editor.putInt("i18_labels_version", version)
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit()
    }

    internal fun getLabelsVersion(): Int {
        // 0 means no labels version has been saved yet.
        return preferences.getInt("i18_labels_version", 0)
    }

    /**
     * The language argument is stored as the timezone language, paired with its version.
     */
    internal fun saveTimezone(language: String, version: Int) {
        val editor = preferences.edit()

        editor.putString("i18_timezone_language", language)
        editor.putInt("i18_timezone_version", version)
        editor.commit()
    }

    internal fun getTimezoneLanguage(): String {
        return preferences.getString("i18_timezone_language", "en_us") ?: ""
    }

    internal fun getTimezoneVersion(): Int {
        return preferences.getInt("i18_timezone_version", 0)
    }
}
