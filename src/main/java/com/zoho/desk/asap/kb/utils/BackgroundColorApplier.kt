/*
 * Passes the common accent color string and dark-theme flag to the reader's web view binder, and
 * does nothing when the binder is null.
 */
package com.zoho.desk.asap.kb.utils

import com.zoho.desk.asap.common.utils.DeskCommonUtil

class BackgroundColorApplier(private val reader: ArticleSpeechController) {

    suspend fun run() {
        reader.webViewBinder?.apply {
            setBackGroundColor(
                DeskCommonUtil.getInstance().accentColorString,
                DeskCommonUtil.getInstance().isDarkTheme
            )
        }
    }
}
