/*
 * Shows one image, loaded with Glide from the "path" extra, with the "fileName" extra as its
 * title. When isChooser is true, a send button finishes the screen with the path as the "uri"
 * result, the same key the video preview returns. Otherwise the screen is view-only, and leaving
 * it returns no result.
 */
package com.zoho.desk.filechooser;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zoho.desk.filechooser.util.ZDUIUtil;
import com.zoho.gc.gc_base.ZDThemeUtil;

public class ZDFileChooserImagePreviewActivity extends AppCompatActivity {

    public ImageView imageView;
    /**
     * Left null when the "path" extra is missing; Glide loads the string as given.
     */
    public String filePath;
    public FloatingActionButton sendButton;
    public TextView titleView;
    /**
     * Decides whether the send button shows; it is false unless the intent sets it.
     */
    public boolean isChooser = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(ZDThemeUtil.INSTANCE.getColor(ZDThemeUtil.ZDColorEnum.COLOR_PRIMARY_DARK));
        setContentView(R.layout.zd_activity_image_preview);
        findViewById(R.id.detail_preview).setBackgroundColor(ZDThemeUtil.INSTANCE.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND));
        imageView = findViewById(R.id.image_detail_preview);
        sendButton = findViewById(R.id.send);
        titleView = findViewById(R.id.helpcenter_title);
        sendButton.setBackgroundTintList(ZDUIUtil.getTintColorList(ZDThemeUtil.INSTANCE.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT)));
        sendButton.setImageTintList(ZDUIUtil.getTintColorList(ZDThemeUtil.INSTANCE.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY)));
        String fileName = "";
        Intent intent = getIntent();
        if(intent!=null){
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
        titleView.setText(fileName);
        titleView.setTextColor(ZDThemeUtil.INSTANCE.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY));
        Toolbar toolBar = (Toolbar) findViewById(R.id.deskhelptoolbar);
        // Either the theme's action bar gets the back icon and file name and the layout toolbar is
        // hidden, or the toolbar becomes the action bar.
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
        // Glide.with(imageView) ties the load to the view's lifecycle, so the request is managed
        // along with the view.
        Glide.with(imageView).load(filePath).into(imageView);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The same path string that was displayed is returned unchanged under "uri".
                intent.putExtra("uri", filePath);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        if(isChooser) {
            sendButton.setVisibility(View.VISIBLE);
        }else{
            sendButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes the preview without setting a result, so the caller sees
        // RESULT_CANCELED.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
