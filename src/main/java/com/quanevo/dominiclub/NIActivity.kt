/*
 * Shows a full-screen, landscape no-internet screen whose close and OK buttons both only finish
 * the activity, returning to whatever started it.
 */
package com.quanevo.dominiclub

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity

class NIActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Sensor landscape lets the screen turn between both landscape directions but never into
        // portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        setContentView(R.layout.no_internet_connection_activity);

        // Link the close button to kill the activity
        val closeButton: Button = findViewById(R.id.closeBtn)
        closeButton.setOnClickListener { finish() }

        // Link the ok button to kill the activity
        val okButton: ImageButton = findViewById(R.id.okBtn);
        okButton.setOnClickListener { finish() }
    }
}
