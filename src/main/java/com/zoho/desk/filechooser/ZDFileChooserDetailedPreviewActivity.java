/*
 * Plays a video or audio file from the "path" URI with its own controls: a play/pause icon, a
 * percentage seek bar, elapsed and total time labels, and a control bar that hides itself. While
 * playback runs, a chronometer tick copies the current position into the seek bar. The seek
 * listener records the same shared progress field and reads it when a drag ends. When launched
 * with isChooser true, a send button returns the path as the "uri" result. Playback pauses in
 * onPause and is released in onStop.
 */
package com.zoho.desk.filechooser;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zoho.desk.filechooser.util.ZDUIUtil;
import com.zoho.gc.gc_base.ZDThemeUtil;

public class ZDFileChooserDetailedPreviewActivity extends AppCompatActivity {

    public VideoView videoView;
    public Chronometer timer;
    public SeekBar progressBar;
    /**
     * Seek position in percent of the duration; both the seek bar listener and the chronometer
     * tick write it.
     */
    public int progress = 0;
    public TextView startTimeView;
    public TextView endTimeView;
    public ConstraintLayout controller;
    public ImageView playIcon;
    public FloatingActionButton sendButton;
    public TextView titleView;
    /**
     * filePath is parsed as a URI for the video view and also returned on send; mimeType only
     * decides the audio background colour.
     */
    public String filePath,mimeType;
    /**
     * Only when this is true is the send button shown, which lets the screen act as a chooser step
     * rather than a plain viewer.
     */
    public boolean isChooser = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(ZDThemeUtil.INSTANCE.getColor(ZDThemeUtil.ZDColorEnum.COLOR_PRIMARY_DARK));
        setContentView(R.layout.zd_activity_detailed_preview);
        findViewById(R.id.detail_preview).setBackgroundColor(ZDThemeUtil.INSTANCE.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND));
        String fileName = "";
        Intent intent = getIntent();
        if(intent!=null){
            mimeType = getIntent().getType();
            if(intent.hasExtra("path")){
                filePath = intent.getExtras().getString("path");
            }
            if(intent.hasExtra("isChooser")){
                isChooser = intent.getExtras().getBoolean("isChooser");
            }
            if(intent.hasExtra("fileName")){
                fileName = intent.getExtras().getString("fileName");
            }
        }
        Toolbar toolBar = (Toolbar) findViewById(R.id.deskhelptoolbar);
        // Same action bar arrangement as the picker: the theme's bar gets the back icon and title
        // and the toolbar is hidden, or the toolbar becomes the bar.
        if (getSupportActionBar() != null) {
            ZDFileChooserUtil.setActionBarIcon(R.drawable.zd_baseline_arrow_back_24, getSupportActionBar(), fileName);
            toolBar.setVisibility(View.GONE);
        }
        else{
            setSupportActionBar(toolBar);
        }
        toolBar.setBackgroundColor(ZDThemeUtil.INSTANCE.getColor(ZDThemeUtil.ZDColorEnum.COLOR_PRIMARY));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        titleView = findViewById(R.id.helpcenter_title);
        videoView = findViewById(R.id.video_preview);
        timer = findViewById(R.id.timmer);
        progressBar = findViewById(R.id.progress);
        startTimeView = findViewById(R.id.start_time);
        endTimeView = findViewById(R.id.end_time);
        controller = findViewById(R.id.controller);
        playIcon = findViewById(R.id.play_icon);
        sendButton = findViewById(R.id.send);
        sendButton.setBackgroundTintList(ZDUIUtil.getTintColorList(ZDThemeUtil.INSTANCE.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT)));
        sendButton.setImageTintList(ZDUIUtil.getTintColorList(ZDThemeUtil.INSTANCE.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY)));
        if(isChooser) {
            sendButton.setVisibility(View.VISIBLE);
        }else{
            sendButton.setVisibility(View.GONE);
        }
        titleView.setText(fileName);
        titleView.setTextColor(ZDThemeUtil.INSTANCE.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY));
        startTimeView.setTextColor(ZDThemeUtil.INSTANCE.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY));
        // Both time labels read 00:00 until the duration is known, which is after the first play
        // tap.
        startTimeView.setText("00:00");
        endTimeView.setText("00:00");
        endTimeView.setTextColor(ZDThemeUtil.INSTANCE.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY));
        controller.setBackgroundColor(ZDThemeUtil.INSTANCE.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND));

        Uri video = Uri.parse(filePath);
        videoView.setVideoURI(video);
        videoView.start();
        // Starting, seeking to 1 ms and pausing leaves playback paused at the beginning, with the
        // view already bound to the media.
        videoView.seekTo(1);
        videoView.pause();

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The raw path goes back under "uri", the key the picker activity's
                // onActivityResult reads.
                intent.putExtra("uri", filePath);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon always shows the action that is available next. The total time label is
                // refreshed on each tap because the duration is read from the loaded media.
                if (videoView.isPlaying()) {
                    playIcon.setImageResource(R.drawable.zd_baseline_play_circle_filled_24);
                    videoView.pause();
                    timer.stop();
                } else {
                    playIcon.setImageResource(R.drawable.zd_baseline_pause_circle_filled_24);
                    videoView.start();
                    startTimer();
                }
                showControls(v);
                endTimeView.setText(ZDFileChooserUtil.getDuration(videoView.getDuration()));
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playIcon.setImageResource(R.drawable.zd_baseline_play_circle_filled_24);
                timer.stop();
                startTimeView.setText(ZDFileChooserUtil.getDuration(videoView.getDuration()));
                controller.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.VISIBLE);
            }
        });

        progressBar.setProgress(0);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                progress = progressValue;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback pauses while the thumb is dragged, so the position does not move under
                // the user.
                playIcon.setImageResource(R.drawable.zd_baseline_play_circle_filled_24);
                timer.stop();
                videoView.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                videoView.start();
                playIcon.setImageResource(R.drawable.zd_baseline_pause_circle_filled_24);
                int duration = videoView.getDuration();
                double percentage = progress / (float) 100;
                videoView.seekTo((int) (duration * percentage));
                timer.start();
            }
        });
        // Tapping the video, or the background below, hides visible controls or shows hidden ones
        // with the usual auto-hide.
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller.isShown()) {
                    controller.setVisibility(View.INVISIBLE);
                    playIcon.setVisibility(View.GONE);
                } else {
                    showControls(v);
                }
            }
        });
        findViewById(R.id.detail_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller.isShown()) {
                    controller.setVisibility(View.INVISIBLE);
                    playIcon.setVisibility(View.GONE);
                } else {
                    showControls(v);
                }
            }
        });

        // Audio has no picture, so the video area is given a solid theme colour.
        if(mimeType!=null && mimeType.contains("audio")){
            videoView.setBackgroundColor(ZDThemeUtil.INSTANCE.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY));
        }
    }

    /**
     * Each tick maps position to percent: 30000 ms of 120000 ms gives 0.25, which becomes 25 on
     * the seek bar. Each call installs a new tick listener that replaces the previous one.
     */
    public void startTimer() {
        timer.start();
        timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                int duration = videoView.getDuration();
                double percentage = (videoView.getCurrentPosition() * 1.0) / duration;
                progress = (int) Math.round(percentage * 100);
                progressBar.setProgress(progress);
                startTimeView.setText(ZDFileChooserUtil.getDuration(videoView.getCurrentPosition()));
            }
        });
    }

    /**
     * After 3000 ms the controls are hidden only if playback is still running, so a paused video
     * keeps its controls on screen.
     */
    public void showControls(View v) {
        controller.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.VISIBLE);
        // Hide the controls again after a delay while playback continues
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoView.isPlaying()) {
                    controller.setVisibility(View.INVISIBLE);
                    playIcon.setVisibility(View.GONE);
                }
            }
        }, 3000);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        // The icon is reset to "play" so that it matches the paused state when the user returns.
        playIcon.setImageResource(R.drawable.zd_baseline_play_circle_filled_24);
        videoView.pause();
        timer.stop();
        super.onPause();
    }

    @Override
    public void onStop() {
        // stopPlayback releases the underlying player when the screen is no longer visible.
        videoView.stopPlayback();
        super.onStop();
    }
}
