/*
 * Converts the article text to plain text through the web view and hands it to the speech engine.
 */
package com.zoho.desk.asap.kb.utils

internal class SpeechTextLoader(private val state: ArticleSpeechController) {

    fun load() {
        state.webViewBinder?.getAsPlainText(state.articleText) { it, _ ->
            state.speechEngine?.setContentToSpeech(it)
        }
    }
}
