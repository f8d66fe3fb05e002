/*
 * Pushes each list this observer receives into the activity's MediaAdapter, replacing the
 * adapter's list reference and redrawing every row. A value that is not an ArrayList of MediaItem
 * fails the cast.
 */
package com.zoho.desk.filechooser;

import androidx.lifecycle.Observer;

import com.zoho.desk.filechooser.adapter.MediaAdapter;

import java.util.ArrayList;

public final class FileListObserver implements Observer {

    public final ZDFileChooserActivity activity;

    public FileListObserver(ZDFileChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object t) {
        ArrayList<MediaItem> data = (ArrayList<MediaItem>)t;
        MediaAdapter adapter = activity.adapter;
        adapter.items = data;
        adapter.notifyDataSetChanged();
    }

}
