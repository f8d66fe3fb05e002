/*
 * Shows a picker list of on-device media for the MIME type in the launching intent, and only once
 * read permission is held. onCreate reads the intent, builds the view model, the adapter and the
 * observer, then checks the permission; if it is granted, updateLayoutManager and queryMedia run
 * at once, otherwise they run from onRequestPermissionsResult under request code 55. queryMedia
 * hands a MediaStore cursor to the shared FileChooserViewModel, whose files LiveData reaches the
 * list through FileListObserver. A child result under request code 100 is passed back to the
 * caller with the original "payLoad" extra attached.
 */
package com.zoho.desk.filechooser;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.desk.filechooser.adapter.MediaAdapter;
import com.zoho.gc.gc_base.Logger;
import com.zoho.gc.gc_base.ZDThemeUtil;

import java.util.ArrayList;

public class ZDFileChooserActivity extends AppCompatActivity {

    public RecyclerView mediaList;
    public MediaAdapter adapter;
    /**
     * Optional list from the "MIME_TYPES" extra that becomes the query selection; it stays null
     * when the extra is absent.
     */
    public ArrayList<String> mimeTypes=null;
    /**
     * Drives three choices: the permission asked for, the MediaStore table queried and the list
     * layout.
     */
    public String mimeType = "*/*";
    public FileChooserViewModel viewModel;
    public ViewModelFactory viewModelFactory = new ViewModelFactory();
    public TextView titleView;
    public String titleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(ZDThemeUtil.INSTANCE.getColor(ZDThemeUtil.ZDColorEnum.COLOR_PRIMARY_DARK));
        setContentView(R.layout.zd_activity_file_chooser);
        findViewById(R.id.file_chooser_bg).setBackgroundColor(ZDThemeUtil.INSTANCE.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND));
        Intent intent = getIntent();
        if (intent != null) {
            mimeType = getIntent().getType() != null ? getIntent().getType() : "*/*";
            if (intent.hasExtra("MIME_TYPES")) {
                mimeTypes = (ArrayList<String>) intent.getExtras().get("MIME_TYPES");
            }
            titleText = intent.hasExtra("title") ? intent.getExtras().getString("title") : getString(R.string.ZohoDesk_FileChooser_Select);
        }

        // Scoping the view model to this activity keeps the loaded files across configuration
        // changes.
        viewModel = new ViewModelProvider(this, viewModelFactory).get(FileChooserViewModel.class);
        mediaList = findViewById(R.id.media_list);
        titleView = findViewById(R.id.title);
        // The adapter gets the same view model instance, so it works on the same file data that
        // the observer updates.
        adapter = new MediaAdapter(viewModel);
        mediaList.setAdapter(adapter);
        titleView.setText(titleText);
        titleView.setTextColor(ZDThemeUtil.INSTANCE.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY));
        Toolbar toolBar = (Toolbar) findViewById(R.id.desktoolbar);
        // When the theme already supplies an action bar, the util sets the back icon and title on
        // it and the layout toolbar is hidden; otherwise the toolbar is installed as the action
        // bar, so the calls below always have a bar to configure.
        if (getSupportActionBar() != null) {
            String inferredTitle = titleText;
            ZDFileChooserUtil.setActionBarIcon(R.drawable.zd_baseline_arrow_back_24, getSupportActionBar(), inferredTitle);
            toolBar.setVisibility(View.GONE);
        }else{
            setSupportActionBar(toolBar);
        }
        toolBar.setBackgroundColor(ZDThemeUtil.INSTANCE.getColor(ZDThemeUtil.ZDColorEnum.COLOR_PRIMARY));
        // The bar's own title is turned off because titleView shows the title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Files that queryMedia loads into the view model reach the adapter through this observer.
        viewModel.files.observe(this, new FileListObserver(this));
        if (Build.VERSION.SDK_INT>=23) {
            String permission;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                if(mimeType.contains("image")){
                    permission = Manifest.permission.READ_MEDIA_IMAGES;
                }else if(mimeType.contains("video")){
                    permission = Manifest.permission.READ_MEDIA_VIDEO;
                }else if(mimeType.contains("audio")){
                    permission = Manifest.permission.READ_MEDIA_AUDIO;
                }else{
                    permission = Manifest.permission.READ_MEDIA_IMAGES;
                }
            }
            else{
                permission = Manifest.permission.READ_EXTERNAL_STORAGE;
            }
            // With the permission held, the list is laid out and filled at once; otherwise the
            // request's answer resumes the same path in onRequestPermissionsResult.
            if (checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                updateLayoutManager();
                queryMedia();
            } else {
                requestPermissions(new String[]{permission}, 55);
            }
        } else {
            // Below API 23 the request still goes through ActivityCompat, so the outcome arrives
            // in the same callback under code 55.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 55);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 55 is handled. An empty grantResults, as when the dialog is interrupted,
        // changes nothing and leaves the screen open with no list.
        if (requestCode == 55) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updateLayoutManager();
                queryMedia();
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // The permission is derived the same way as in onCreate, so the rationale check
                // concerns the permission that was actually requested.
                String permission;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                    if(mimeType.contains("image")){
                        permission = Manifest.permission.READ_MEDIA_IMAGES;
                    }else if(mimeType.contains("video")){
                        permission = Manifest.permission.READ_MEDIA_VIDEO;
                    }else if(mimeType.contains("audio")){
                        permission = Manifest.permission.READ_MEDIA_AUDIO;
                    }else{
                        permission = Manifest.permission.READ_MEDIA_IMAGES;
                    }
                }
                else{
                    permission = Manifest.permission.READ_EXTERNAL_STORAGE;
                }
                // After a denial, a false rationale means the system will not show the dialog
                // again, so the app's settings page is opened; the picker finishes in both cases.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                }
                finish();
            }
        }
    }

    /**
     * Loads media newest first: mimeType picks the content URI and mimeTypes picks the selection.
     * An empty or null cursor is never passed on, and any exception is swallowed, so in those
     * cases the list keeps its current contents.
     */
    public void queryMedia() {
        String mimeType = this.mimeType;
        // The field is public and could be set to null after onCreate; in that case nothing is
        // queried.
        if(mimeType == null) {
            return;
        }
        ArrayList<String> mimeTypeList = mimeTypes;

        try {
            // Selection restricts the query to the requested MIME types
            String selection = ZDFileChooserUtil.buildMimeTypeSelection(mimeTypeList);
            Uri contentUri;
            if (mimeType.contains("image")) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if (mimeType.contains("video")) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if (mimeType.contains("audio")) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                contentUri = MediaStore.Files.getContentUri("external");
            }
            String sortOrder = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
            // A null projection returns every column, and with no selection arguments the
            // selection string has to carry its values inline.
            Cursor cursor = getContentResolver().query(contentUri, null, selection, null, sortOrder);
            if(cursor != null && cursor.getCount() > 0){
                viewModel.loadFiles(cursor);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Image and video types get a grid of 5 columns in landscape or 3 in portrait; every other
     * type gets a single-column list. It runs only on the permission-granted path.
     */
    public void updateLayoutManager() {
        String mimeType = this.mimeType;
        if(mimeType == null) {
            return;
        }
        if (mimeType.contains("image") || mimeType.contains("video")) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mediaList.setLayoutManager(new GridLayoutManager(this, 5));
            } else {
                mediaList.setLayoutManager(new GridLayoutManager(this, 3));
            }
        } else {
            mediaList.setLayoutManager(new LinearLayoutManager(this));
        }
    }

    /**
     * For request code 100 with RESULT_OK, the child's "uri" extra (the key the preview screens
     * set) is copied into a new result together with this activity's own "payLoad" parcelable, and
     * the picker then finishes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 100) {
            try {
                String selectedFile = data.getStringExtra("uri");
                Intent intent = new Intent();
                intent.putExtra("uri", selectedFile);
                intent.putExtra("payLoad", (Parcelable) getIntent().getParcelableExtra("payLoad"));
                setResult(RESULT_OK, intent);
                finish();
            } catch (Exception e) {
                // If anything fails, for example null data, the error is logged and the picker
                // stays open without a result.
                Logger.INSTANCE.checkAndLogMessage("File choosing exception " + e.getMessage());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // The up arrow finishes without setting a result, so the caller receives RESULT_CANCELED.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
