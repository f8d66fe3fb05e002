/*
 * Shows one page of a media carousel: a locally stored audio or video attachment with a play/pause
 * overlay, a seek bar, elapsed and total time, and a description with a radio button or checkbox
 * for picking the item. The factory puts the arguments into a bundle, and onCreate reads them
 * back. onActivityCreated then binds the views and looks for the media file under the app's files
 * directory, named by the chat's app id and the layout id. If the file is there, the player is
 * prepared; if not, a loader is shown. Selection taps go through LayoutSelectionUtil with the view
 * model, and the observed message feeds the selected state back into the buttons, while a
 * Chronometer drives the progress display during playback.
 */
package com.zoho.desk.conversation.carousel

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Chronometer
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.database.NewChatDataStoreFactory
import com.zoho.desk.conversation.chat.database.NewChatDataStoreInterface
import com.zoho.desk.conversation.chat.view.ChatViewModelFactory
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.pojo.Message
import com.zoho.desk.conversation.util.TextUtil
import com.zoho.desk.conversation.util.LayoutSelectionUtil
import com.zoho.desk.conversation.util.ZDUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import com.zoho.gc.gc_base.ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY
import com.zoho.gc.gc_base.ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY
import com.zoho.gc.gc_base.ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND
import java.io.File
import java.util.Hashtable

class VideoCarouselFragment: Fragment() {
    private var videoView: VideoView? = null
    private var loader: ProgressBar? = null
    private var radioButton: RadioButton? = null
    private var checkBox: CheckBox? = null
    private var pageView: TextView? = null
    private var descriptionView: TextView? = null
    private var startTimeView: TextView? = null
    private var endTimeView: TextView? = null
    private var playIcon: ImageView? = null
    private var timer: Chronometer? = null
    private var seekBar: SeekBar? = null
    /**
     * Page label text, shown as received in the "position" argument.
     */
    private var position: String? = null
    /**
     * Playback progress in percent (0 to 100). Timer ticks and seek bar changes both write it, and
     * the end of a seek-bar drag reads it.
     */
    private var tickCount: Int = 0
    private var controller: ConstraintLayout? = null
    private var type: String? = null
    private var message: Message? = null
    private var layout: Layout? = null
    private var chatLayout: ChatLayout? = null
    /**
     * Read from the "isClickable" argument; it decides whether the radio button or checkbox can be
     * toggled.
     */
    private var clickable: Boolean = false
    private val gson = Gson()
    /**
     * Lazy, so requireContext only runs on first use, which happens after the fragment is
     * attached.
     */
    private val chatDataStore: NewChatDataStoreInterface by lazy {
        NewChatDataStoreFactory.create(requireContext())
    }
    private val chatView by lazy {
        ChatViewModelFactory(chatDataStore)
    }
    /**
     * The view model is scoped to this fragment and built by the factory around the chat data
     * store.
     */
    private val viewModel by lazy {
        ViewModelProvider(this@VideoCarouselFragment, chatView)[CarouselViewModel::class.java]
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val mainView = view?.findViewById<View>(R.id.carousel_bg)
        mainView?.setBackgroundColor(ZDThemeUtil.getColor(WINDOW_BACKGROUND))
        videoView = view?.findViewById<VideoView>(R.id.video_preview)
        timer = view?.findViewById<Chronometer>(R.id.timmer)
        seekBar = view?.findViewById<SeekBar>(R.id.progress)
        startTimeView = view?.findViewById<TextView>(R.id.start_time)
        endTimeView = view?.findViewById<TextView>(R.id.end_time)
        controller = view?.findViewById<ConstraintLayout>(R.id.controller)
        controller?.setBackgroundColor(ZDThemeUtil.getColor(WINDOW_BACKGROUND))
        startTimeView?.setTextColor(ZDThemeUtil.getColor(TEXT_COLOR_PRIMARY))
        endTimeView?.setTextColor(ZDThemeUtil.getColor(TEXT_COLOR_PRIMARY))
        playIcon = view?.findViewById<ImageView>(R.id.play_icon)
        val icon = view?.findViewById<ImageView>(R.id.image_type)
        loader = view?.findViewById<ProgressBar>(R.id.loader)
        descriptionView = view?.findViewById<TextView>(R.id.description)
        radioButton = view?.findViewById<RadioButton>(R.id.radio_button)
        checkBox = view?.findViewById<CheckBox>(R.id.checkbox)
        pageView = view?.findViewById<TextView>(R.id.page)
        pageView?.text = position
        pageView?.setTextColor(ZDThemeUtil.getColor(TEXT_COLOR_PRIMARY))
        descriptionView?.setTextColor(ZDThemeUtil.getColor(TEXT_COLOR_PRIMARY))
        // The layout content is parsed as a JSON string map, read here for "value" (the
        // description) and "action" ("REPLY" or "SELECT"). A layout argument is required, because
        // the !! throws without it.
        val descriptionData = gson.fromJson(layout!!.content, Hashtable::class.java) as Hashtable<String, String>
        val messageObj = message
        val layoutObj = layout
        // Audio has no frames to show, so the video area gets a solid background and an audio icon
        // instead.
        if (type != null && type!!.contains("AUDIO")) {
            videoView!!.setBackgroundColor(ZDThemeUtil.getColor(COLOR_ON_PRIMARY))
            playIcon!!.setImageResource(R.drawable.zd_attachment_audio_type)
        }
        if (messageObj != null) {
            // The file path is filesDir/<chat appId>/<layout id>. For example, app id "a1" and
            // layout id "L7" give filesDir/a1/L7.
            val directory = File(requireContext().filesDir.absolutePath, messageObj.chat.appId)
            val newFileName = layoutObj!!.id

            val file = File(directory.absolutePath, newFileName)


            if (file.exists()) {
                val imagePath = file.absolutePath

                if (TextUtil.isNotEmpty(imagePath)) {
                    val uri = Uri.parse(imagePath)
                    // Starting, seeking to 1 ms and pausing leaves the player loaded with the file
                    // but idle until the play icon is tapped.
                    videoView!!.setVideoURI(uri)
                    videoView!!.start()
                    videoView!!.seekTo(1)
                    videoView!!.pause()
                    // Player listeners are attached only on this branch, so a missing file leaves
                    // the play icon with no click handler.
                    initPlayerListeners()
                }
                loader!!.visibility = View.GONE
                playIcon!!.visibility = View.VISIBLE
                playIcon!!.setImageResource(R.drawable.zd_baseline_play_circle_filled_24)
            } else {
                // No local file: the loader stays visible and the icon shows the media type
                // ("AUDIO" is checked before "VIDEO").
                playIcon!!.visibility = View.VISIBLE
                if (type != null && type!!.contains("AUDIO")) {
                    playIcon!!.setImageResource(R.drawable.zd_attachment_audio_type)
                } else if (type != null && type!!.contains("VIDEO")) {
                    playIcon!!.setImageResource(R.drawable.zd_attachment_video_type)
                }
                loader!!.visibility = View.VISIBLE
            }
        }
        val desc = descriptionData["value"]
        descriptionView?.text = desc
        // Kotlin's String?.equals returns false for a null action, so a map without "action"
        // changes neither control's visibility here.
        if (descriptionData["action"].equals("REPLY")) {
            radioButton?.visibility = View.VISIBLE
            radioButton?.isEnabled = clickable
            radioButton?.isClickable = clickable
            radioButton?.isChecked = chatLayout?.isSelected ?: false
            checkBox?.visibility = View.GONE
        } else if (descriptionData["action"].equals("SELECT")) {
            checkBox?.visibility = View.VISIBLE
            checkBox?.isChecked = chatLayout?.isSelected ?: false
            checkBox?.isEnabled = clickable
            checkBox?.isClickable = clickable
            radioButton?.visibility = View.GONE
        }

        // Attached whatever the action, but the radio button is only visible for "REPLY".
        radioButton?.setOnClickListener {
            onRadioClicked(it)
        }

        // This also fires when isChecked is set in code; onCheckChanged filters those calls out.
        checkBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            onCheckChanged(buttonView,isChecked)
        }

        // The observer is tied to viewLifecycleOwner, so updates stop once the view is destroyed.
        viewModel.loadMessage(message!!.chat.messageId)

        viewModel.getMessage().observe(viewLifecycleOwner){
            onMessageUpdated(descriptionData,it)

        }
    }

    /**
     * Asks for the opposite of the stored selection rather than the button's state. For example,
     * isSelected false sends true, and the new state comes back through onMessageUpdated.
     */
    private fun onRadioClicked(it: View) {
        LayoutSelectionUtil.updateLayoutSelection(
            message!!,
            layout!!,
            viewModel,
            !chatLayout!!.isSelected
        )
    }

    private fun onCheckChanged(
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        // Only real touches count. Without this check, setting isChecked in onMessageUpdated would
        // send another selection update.
        if (buttonView.isPressed) {
            if (message != null && layout != null && chatLayout != null) {
                LayoutSelectionUtil.updateLayoutSelection(
                    message!!,
                    layout!!,
                    viewModel,
                    !chatLayout!!.isSelected
                )
            }
        }
    }

    /**
     * On completion the icon returns to play, the timer stops, the elapsed label shows the full
     * duration and the controls stay shown.
     */
    private fun onVideoCompleted(mediaPlayer: MediaPlayer) {
        playIcon!!.setImageResource(R.drawable.zd_baseline_play_circle_filled_24)
        timer!!.stop()
        startTimeView!!.text = ZDUtil.getDuration(videoView!!.duration.toLong())
        controller!!.visibility = View.VISIBLE
        playIcon!!.visibility = View.VISIBLE
    }

    private fun onTimerTick(chronometer: Chronometer) {
        // Position as a percent of duration. For example, 15000 ms of 60000 ms gives 0.25 × 100 =
        // 25.
        tickCount = Math.round(videoView!!.currentPosition * 1.0 / (videoView!!.duration) * 100).toInt()
        seekBar!!.progress = tickCount
        startTimeView!!.text = ZDUtil.getDuration(videoView!!.currentPosition.toLong())

    }

    /**
     * Picks out this page's entry from the updated message and copies its selection into whichever
     * control the action uses.
     */
    private fun onMessageUpdated(descriptionData:Hashtable<String, String>, message: Message?) {
        message?.layouts?.forEach {
            // Only the entry whose id matches this page's layout is of interest. It replaces
            // chatLayout, and the checked state is read from it.
            if (layout?.id.equals(it.id)) {
                // Keeps the previous chatLayout when the message has no chatLayouts entry with the
                // same id.
                chatLayout = message.chatLayouts.firstOrNull { entry -> entry.id == it.id } ?: chatLayout
                when {
                    descriptionData["action"].equals("REPLY") -> {
                        radioButton?.isChecked = chatLayout!!.isSelected
                    }

                    descriptionData["action"].equals("SELECT") -> {
                        checkBox?.isChecked = chatLayout!!.isSelected

                    }
                }
            }
        }
    }

    /**
     * Toggles playback from the player's current state, then shows the controls and refreshes the
     * total-duration label.
     */
    private fun onPlayPauseClicked(it: View) {
        if (videoView!!.isPlaying) {
            playIcon!!.setImageResource(R.drawable.zd_baseline_play_circle_filled_24)
            videoView!!.pause()
            timer!!.stop()
        } else {
            playIcon!!.setImageResource(R.drawable.zd_baseline_pause_circle_filled_24)
            videoView!!.start()
            startTimer()
        }
        showControls(it);

        endTimeView!!.text = ZDUtil.getDuration(videoView!!.duration.toLong())
    }

    private fun onVideoAreaClicked(it: View) {
        // Tapping the video area hides the controls if they are visible; otherwise it shows them
        // and schedules the auto-hide.
        if (controller!!.isShown) {
            controller!!.visibility = View.GONE
            playIcon!!.visibility = View.GONE
        } else {
            showControls(it)
        }
    }

    /**
     * Same toggle as tapping the video area, reached from the detail_preview view.
     */
    private fun onDetailClicked(it: View) {
        if (controller!!.isShown) {
            controller!!.visibility = View.GONE
            playIcon!!.visibility = View.GONE
        } else {
            showControls(it)
        }
    }

    /**
     * The tick listener is set again on each start. Each tick refreshes the seek bar and the
     * elapsed time.
     */
    private fun startTimer() {
        timer!!.start()
        timer!!.setOnChronometerTickListener {
            onTimerTick(it)
        }

    }

    /**
     * Schedules a hide 3000 ms later. Each call posts its own delayed hide, and none of them is
     * cancelled.
     */
    private fun showControls(view: View) {
        controller!!.visibility = View.VISIBLE
        playIcon!!.visibility = View.VISIBLE
        view.postDelayed({
            autoHideControls()
        }, 3000)
    }

    /**
     * Controls are hidden only while playing, so paused playback keeps them on screen.
     */
    private fun autoHideControls() {
        if (videoView!!.isPlaying) {

            controller!!.visibility = View.GONE
            playIcon!!.visibility = View.GONE
        }
    }

    private fun initPlayerListeners() {
        playIcon!!.setOnClickListener {
            onPlayPauseClicked(it)
        }

        videoView!!.setOnCompletionListener() {
            onVideoCompleted(it)
        }
        seekBar!!.progress = 0
        seekBar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Records every progress change, including ones set by onTimerTick, so tickCount
            // tracks the bar in both cases.
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                tickCount = i
            }

            // Dragging pauses playback and the timer so ticks don't move the bar under the user's
            // finger.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                playIcon!!.setImageResource(R.drawable.zd_baseline_play_circle_filled_24)
                timer!!.stop()
                videoView!!.pause()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                videoView!!.start()
                playIcon!!.setImageResource(R.drawable.zd_baseline_pause_circle_filled_24)
                // tickCount holds the seek bar progress in percent
                val playPosition = (videoView!!.duration * (tickCount / 100.0f).toDouble()).toInt()
                videoView!!.seekTo(playPosition)
                timer!!.start()
            }
        })


        // Taps on the video surface toggle the control overlay.
        videoView!!.setOnClickListener {

            onVideoAreaClicked(it)
        }
        view?.findViewById<View>(R.id.detail_preview)?.setOnClickListener {
           onDetailClicked(it)
        }
    }

    /**
     * The bundle keys here match the ones written by newInstance; "isClickable" carries the
     * clickable flag.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            layout = requireArguments().getParcelable("layout")
            chatLayout = requireArguments().getParcelable("chatLayout")
            position = requireArguments().getString("position")
            message = requireArguments().getParcelable("message")
            clickable = requireArguments().getBoolean("isClickable")
            requireArguments().getInt("pos")
            type = requireArguments().getString("type")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.zd_fragment_video_carousel_viewer, container, false)
    }

    /**
     * Pausing the player and stopping the timer ends the ticks, and the icon goes back to play.
     */
    override fun onPause() {
        playIcon!!.setImageResource(R.drawable.zd_baseline_play_circle_filled_24)
        videoView!!.pause()
        timer!!.stop()
        super.onPause()
    }

    override fun onStop() {
        // stopPlayback stops the VideoView's media player when the fragment is no longer visible.
        videoView!!.stopPlayback()
        super.onStop()
    }

    /**
     * Packs all arguments into a bundle so they survive fragment re-creation and are read back in
     * onCreate.
     */
    companion object Factory {
        @JvmStatic
        fun newInstance(
            layout: Layout?,
            message: Message?,
            chatLayout: ChatLayout,
            clickable: Boolean,
            position: String?,
            type: String?,
            pos: Int
        ): VideoCarouselFragment {
            val fragment = VideoCarouselFragment()
            val bundle = Bundle()
            bundle.putParcelable("layout", layout)
            bundle.putString("position", position)
            bundle.putParcelable("message", message)
            bundle.putBoolean("isClickable", clickable)
            bundle.putParcelable("chatLayout", chatLayout)
            bundle.putString("type", type)
            bundle.putInt("pos", pos)
            fragment.arguments = bundle
            return fragment
        }
    }
}
