/*
 * Plays a video attachment inline in a chat bubble. loadVideo, called from both bindData and
 * updatePayload, shows a spinner until appId/messageId_name exists under the files directory. It
 * then sets the VideoView's URI once and wires the completion, prepared, seek bar and error
 * listeners. One button serves as both download indicator and play/pause. A Chronometer tick
 * listener turns the player position into a percentage for the seek bar, and elapsedTicks carries
 * that percentage between the seek bar callbacks. The video view's tag keeps the loaded path, so
 * repeated updates leave playback alone.
 */
package com.zoho.desk.conversation.chat.holder

import android.net.Uri
import android.view.View
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.ChatItem
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.BubbleStyleApplier
import com.zoho.desk.conversation.chat.util.ZDAttachmentUtil
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.desk.conversation.util.ZDUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import java.io.File
import kotlin.math.roundToInt

class VideoAttachmentHolder(view: View, actionListener: ZDChatActionsInterface) :
    MessageHolder(view, actionListener) {

    private val downloadButton = view.findViewById<ImageView>(R.id.download)
    private val downloadLoader = view.findViewById<ProgressBar>(R.id.file_download_loader)
    private val seekBar = view.findViewById<SeekBar>(R.id.progress)
    private val timer = view.findViewById<Chronometer>(R.id.timer)
    private val lengthView = view.findViewById<TextView>(R.id.length)
    private var videoView = view.findViewById<VideoView>(R.id.video_preview)

    /**
     * Playback position as a percent, 0 to 100. The tick listener and the seek bar both write it,
     * and touch release reads it to work out the seek target.
     */
    private var elapsedTicks: Int = 0

    override fun bindData() {
        val chat = messageModel.message.chat

        downloadButton.imageTintList = ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))

        if (chat.type == "ATTACHMENT") {
            BubbleStyleApplier.applyBubbleStyle(
                messageModel,
                container,
                ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT)
            )
            loadVideo(messageModel)
        }

        // The button toggles playback once the video is available (a non-null button tag or an
        // existing file); otherwise it swaps itself for the spinner.
        downloadButton.setOnClickListener {
            val attachment = ZDAttachmentUtil.getAttachment(messageModel.message)
            val msg =
                itemView.context.filesDir.absolutePath + "/" + chat.appId + "/" + messageModel.message.chat.messageId + "_" + attachment.name
            val file = File(msg)
            if (downloadButton.tag != null || file.exists()) {
                videoView?.let {
                    // zd_play_1 marks the paused state and zd_play_2 the playing state, matching
                    // the other listeners.
                    if (it.isPlaying) {
                        downloadButton.setImageResource(R.drawable.zd_play_1)
                        it.pause()
                    } else {
                        downloadButton.setImageResource(R.drawable.zd_play_2)
                        it.start()
                        timer.start()
                    }
                }
                downloadLoader.visibility = View.INVISIBLE

            } else {
                downloadLoader.visibility = View.VISIBLE
                downloadButton.visibility = View.GONE
            }
        }

        // This runs after loadVideo, so the button ends bound with the zd_play_1 drawable whatever
        // loadVideo chose.
        downloadButton.setImageResource(R.drawable.zd_play_1)
    }

    private fun loadVideo(chatItem: ChatItem) {
        val attachment = ZDAttachmentUtil.getAttachment(chatItem.message)
        val chat = chatItem.message.chat
        val msg =
            itemView.context.filesDir.absolutePath + "/" + chat.appId + "/" + chat.messageId + "_" + attachment.name
        val file = File(msg)
        if (!file.exists()) {
            downloadLoader.visibility = View.VISIBLE
            downloadButton.visibility = View.GONE
        } else {
            downloadLoader.visibility = View.INVISIBLE
            downloadButton.visibility = View.VISIBLE
        }

        // A missing file shows the download drawable; an existing one shows the paused play
        // drawable.
        if (file.exists()) {
            downloadButton.setImageResource(R.drawable.zd_play_1)
        } else {
            downloadButton.setImageResource(R.drawable.zd_download_attachment)
        }

        // Returns when the file is missing or its path is already the view's tag, so repeated
        // payload updates do not call setVideoURI again and restart preparation.
        if (file.exists().not() || videoView.tag?.toString() == file.absolutePath)
            return

        videoView.tag = file.absolutePath
        videoView.setVideoURI(Uri.parse(file.absolutePath))

        videoView.setOnCompletionListener {
            seekBar.progress = 0
            downloadButton.setImageResource(R.drawable.zd_play_1)
            timer.stop()
        }

        // Once prepared, the length label shows the full duration, the timer and its tick listener
        // start, and the seek bar resets to 0.
        videoView.setOnPreparedListener { player ->
            downloadButton.setImageResource(R.drawable.zd_play_1)
            lengthView.text = ZDUtil.getDuration(videoView.duration.toLong())
            startTimer()
            seekBar.progress = 0
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, i: Int, z: Boolean) {
                    elapsedTicks = i
                    // A progress of 100 is treated as the end and shows the paused drawable.
                    if (elapsedTicks == 100) {
                        downloadButton.setImageResource(R.drawable.zd_play_1)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    downloadButton.setImageResource(R.drawable.zd_play_1)
                    timer.stop()
                    videoView.pause()
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    videoView.start()
                    downloadButton.setImageResource(R.drawable.zd_play_2)
                    // Maps the percentage back to milliseconds. For example, duration 80000 and
                    // elapsedTicks 25 give 0.25 × 80000 = 20000, so playback resumes at 20 s.
                    val value = (getDuration() * (elapsedTicks / 100f).toDouble()).toInt()
                    videoView.seekTo(value)
                    timer.start()
                }

            })
        }
        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own; the button and timer simply return to the stopped state.
        videoView.setOnErrorListener { mediaPlayer, i, i2 ->
            downloadButton.setImageResource(R.drawable.zd_play_1)
            timer.stop()
            return@setOnErrorListener true
        }
    }


    override fun updatePayload() {
        loadVideo(messageModel)
    }

    private fun getDuration(): Int {
        return videoView.duration
    }


    /**
     * On each Chronometer tick, roughly once a second, the seek bar is synced to the player.
     */
    private fun startTimer() {
        timer.start()
        timer.setOnChronometerTickListener {
            val duration = videoView.duration
            val currentPosition = videoView.currentPosition
            // For example, position 15000 of duration 60000 gives 0.25, which rounds to 25, and
            // that value goes to both elapsedTicks and the seek bar.
            val fraction = currentPosition * 1.0 / duration
            elapsedTicks = (fraction * 100).roundToInt()
            seekBar.progress = elapsedTicks
        }
    }

}
