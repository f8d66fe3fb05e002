/*
 * Reads an article title and body aloud with Android TextToSpeech and reports each spoken word
 * range to a highlight callback. initialiseTTS must run first to create the engine and register
 * this object as its progress listener. playPauseResume then either stops speech or queues the
 * unread title followed by the first 3500-character segment of the content. onDone chains later
 * segments using the segment index as the utterance id, onRangeStart tracks the absolute character
 * offset reached, and onStop cuts the spoken text from contentToSpeech so the next play resumes
 * there.
 */
package com.zoho.desk.asap.common.utils

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener

import com.zoho.desk.asap.api.ZohoDeskPortalSDK

class ZDPTextToSpeechUtil : UtteranceProgressListener(), TextToSpeech.OnInitListener {
    /**
     * Stays null until initialiseTTS succeeds, and every call goes through ?., so methods do
     * nothing before that.
     */
    private var tts: TextToSpeech? = null
    private var context: Context? = null
    private var fileName: String? = null

    private var isTitleRead = false
    private var currentReadingIndex = 0
    private var contentToSpeech: String? = null
    /**
     * Holds the content segments, and a segment's index is also its utterance id.
     */
    private val contentToSpeechArray = ArrayList<String>()
    private val sentencesList = ArrayList<String>()

    private var status: Int = 0
    private var highLightListener: (String, Boolean) -> Unit = { _, _ -> }
    /**
     * Set by onRangeStart and cleared by onStop, so onStop trims content only if a word range was
     * reported since the last stop.
     */
    private var rangeFlag = false
    /**
     * Absolute offset in contentToSpeech of the end of the last reported word.
     */
    private var currentIndex: Int = 0
    /**
     * Index of the segment that last reported a word range.
     */
    private var utter: Int = 0
    private var title: String? = null
    private var speechedWord: String? = null
    private var reset: () -> Unit = {}
    private var fileGenerated: () -> Unit = {}
    private var size: Int = 0

    fun getSpeechedWord() = speechedWord

    fun setSpeechedWord(speechedWord: String?) {
        this.speechedWord = speechedWord
    }

    fun getContentToSpeech() = contentToSpeech

    fun setContentToSpeech(contentToSpeech: String?) {
        this.contentToSpeech = contentToSpeech
    }

    fun getTitle() = title

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setHighLightListener(listener: (String, Boolean) -> Unit) {
        highLightListener = listener
    }

    private fun playArticleDetailContent() {

        // The title is queued only once until reset clears isTitleRead, which onDone sets after
        // the title finishes.
        if (!isTitleRead) {
            val utteranceParams = HashMap<String, String>()
            utteranceParams[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = "title"
            tts?.speak(title, TextToSpeech.QUEUE_ADD, utteranceParams)
        }

        // Segments are rebuilt from contentToSpeech, which onStop may have trimmed, so index 0 is
        // always the remaining text.
        currentReadingIndex = 0
        contentToSpeechArray.clear()

        // For example, 8000 characters become segments of 3500, 3500 and 1000.
        contentToSpeech
            ?.splitStringIntoSegments(3500)
            ?.let { contentToSpeechArray.addAll(it) }

        // Null or empty content queues nothing after the title.
        if (contentToSpeechArray.size > 0) {
            val utteranceParams = HashMap<String, String>()
            utteranceParams[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] =
                currentReadingIndex.toString()

            this.tts?.speak(
                contentToSpeechArray[currentReadingIndex],
                TextToSpeech.QUEUE_ADD,
                utteranceParams
            )
        }
    }

    /**
     * Cuts at fixed character positions, even mid-word, and an empty string gives an empty list.
     */
    private fun String.splitStringIntoSegments(segmentSize: Int): List<String> {
        val segments = mutableListOf<String>()

        var startIndex = 0
        while (startIndex < this.length) {
            val endIndex = minOf(startIndex + segmentSize, this.length)
            val segment = this.substring(startIndex, endIndex)
            segments.add(segment)
            startIndex = endIndex
        }
        return segments
    }

    /**
     * The rate goes straight to the engine, where 1.0 is normal speed.
     */
    fun changeSpeechRate(rate: Float, isPlaying: Boolean) {
        tts?.setSpeechRate(rate)
    }

    fun initialiseTTS(c: Context, name: String) {
        this.context = c
        this.fileName = name
        try {
            // Any exception is logged and leaves tts null.
            tts = TextToSpeech(c, this, "com.google.android.tts")
        } catch (e: Exception) {
            ZohoDeskPortalSDK.Logger.checkAndLogMessage("text to speech engine is not available")
        }
        tts?.setOnUtteranceProgressListener(this)
    }


    override fun onDone(utterId: String?) {

        if (utterId == "title") {
            isTitleRead = true

            if (!contentToSpeechArray.isEmpty()) {

            } else {
                reset.invoke()
                return
            }
        } else if (utterId?.contains("textToAudio") == true) {
            // Only the id matching size - 1 fires fileGenerated.
            val utterIndex = "textToAudio_${size - 1}"
            if (utterIndex == utterId) {
                fileGenerated.invoke()
                return
            }
        } else {
            // Clears the highlight of the last spoken word.
            highLightListener.invoke(speechedWord ?: "", false)
            val size = contentToSpeechArray.size - 1

            // With three segments, id "2" is the last one, so the reset callback fires.
            if (size == utterId?.toInt()) {
                reset.invoke()
            }
            if (contentToSpeechArray.size > utterId?.toInt()!!) {
                // The next segment comes from currentReadingIndex, which must stay in step with
                // the ids queued in playArticleDetailContent.
                currentReadingIndex += 1
                val utteranceParams = HashMap<String, String>()
                utteranceParams[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] =
                    currentReadingIndex.toString()
                this.tts?.speak(
                    contentToSpeechArray[currentReadingIndex],
                    TextToSpeech.QUEUE_ADD,
                    utteranceParams
                )
            }
        }
    }

    override fun onError(utteranceId: String?) {
        // Non-numeric ids such as "title" leave currentIndex unchanged.
        currentIndex = utteranceId?.toIntOrNull() ?: currentIndex
        utteranceId?.toIntOrNull()?.let { index ->
            sentencesList.getOrNull(index)?.let { highLightListener.invoke(it, false) }
        }
    }

    override fun onError(utteranceId: String?, errorCode: Int) {
        super.onError(utteranceId, errorCode)
        currentIndex = utteranceId?.toIntOrNull() ?: currentIndex
        utteranceId?.toIntOrNull()?.let { index ->
            sentencesList.getOrNull(index)?.let { highLightListener.invoke(it, false) }
        }
    }


    override fun onInit(currentStatus: Int) {
        status = currentStatus
    }

    override fun onRangeStart(utteranceId: String?, start: Int, end: Int, frame: Int) {
        // start and end are offsets inside the current segment.
        if (utteranceId != "title") {
            utter = utteranceId?.toInt() ?: 0
            // Clears the previous word's highlight before highlighting the new one.
            highLightListener.invoke(speechedWord ?: "", false)
            highLightListener.invoke(
                contentToSpeechArray[utteranceId?.toInt() ?: 0].substring(start, end),
                true
            )
            speechedWord = contentToSpeechArray[utteranceId?.toInt() ?: 0].substring(start, end)
            if (utteranceId != null && utteranceId.toInt() == 0) {
                currentIndex = end
            } else {
                // Adds the lengths of earlier segments: with segments of 3500 characters, end 10
                // in segment 1 gives 3510.
                var sum = 0
                contentToSpeechArray.filterIndexed { index, _ -> index < utteranceId?.toInt() ?: 0 }.forEach {
                    sum += it.length
                }
                currentIndex = sum + end
            }
        }
        rangeFlag = true
    }


    /**
     * Stops speaking if speech is in progress, otherwise starts reading the title and content.
     */
    fun playPauseResume() {
        // Stopping triggers onStop, which trims the spoken text so the next call resumes there.
        if (tts?.isSpeaking == true) {
            tts?.stop()
        } else {
            playArticleDetailContent()
        }
    }

    fun reset() {
        // Clearing isTitleRead makes the next play read the title again.
        isTitleRead = false
        contentToSpeechArray.clear()
        tts?.stop()
        highLightListener.invoke(speechedWord ?: "", false)
    }

    override fun onStart(utteranceId: String?) {
    }

    override fun onStop(utterId: String?, interrupted: Boolean) {
        if (rangeFlag) {
            if (utterId != "title") {
                // Trims only when the stopped utterance is the segment that last reported a range.
                if (utter == utterId?.toInt()) {
                    contentToSpeechArray.clear()
                    contentToSpeech = contentToSpeech?.substring(
                        if (currentIndex > 0) currentIndex + 1 else currentIndex
                    )?.trim()
                }
            }
            rangeFlag = false
        }
    }

    /**
     * Stores the callback run after the title when there is no content, or after the last segment.
     */
    fun resetContent(listener: () -> Unit) {
        reset = listener
    }

    fun stop() {
        tts?.stop()
    }

    fun stopAndRelease() {
        // Releases the engine, and tts is not set back to null.
        tts?.shutdown()
    }
}
