package com.zoho.desk.asap.kb.databinders

/**
 * Loads the article's plain text into the text-to-speech util and updates the listen button state.
 */
internal class TtsResetCoroutine(
    private val binder: ArticleDetailsBinder
) {

    fun reset() {
        // Text is always taken from the initial tag-removed html, so highlight edits to the
        // current html never carry over.
        binder.articleWebViewBinder?.getAsPlainText(
            binder.initialTagRemovedHtmlContent,
            TextToSpeechCallback(binder)
        )
        // Runs right after the request, without waiting for the text callback.
        binder.listenButtonState(binder.uiHandler)
    }

    private class TextToSpeechCallback(
        private val binder: ArticleDetailsBinder
    ) : (String, String) -> Unit {
        override fun invoke(_content: String, _html: String) {
            binder.ttsUtil?.setContentToSpeech(_content)
        }
    }
}
