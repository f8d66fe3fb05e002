/*
 * Shows the chooser's media items in a RecyclerView and picks an image, video, audio or generic
 * row for each item from its MIME type. getItemViewType returns a layout resource ID as the view
 * type, and onCreateViewHolder inflates that layout into the matching holder. onBindViewHolder
 * then hands the item to that holder. FileListObserver swaps in the list from outside.
 */
package com.zoho.desk.filechooser.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.desk.filechooser.FileChooserViewModel;
import com.zoho.desk.filechooser.R;
import com.zoho.desk.filechooser.MediaItem;

import java.util.ArrayList;

public final class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty, so the list shows no rows until the first list arrives.
     */
    public ArrayList<MediaItem> items = new ArrayList<>();

    public MediaAdapter(FileChooserViewModel viewModel) {
        super();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View rootView;
        if (viewType == R.layout.zd_media_image_item) {
            rootView = inflater.inflate(R.layout.zd_media_image_item, viewGroup, false);
            return new ImageViewHolder(rootView);
        } else {
            if (viewType == R.layout.zd_media_video_item) {
                rootView = inflater.inflate(R.layout.zd_media_video_item, viewGroup, false);
                return new VideoViewHolder(rootView);
            } else {
                if (viewType == R.layout.zd_media_audio_item) {
                    rootView = inflater.inflate(R.layout.zd_media_audio_item, viewGroup, false);
                    return new AudioViewHolder(rootView);
                } else {
                    rootView = inflater.inflate(R.layout.zd_media_type_other, viewGroup, false);
                    return new OtherViewHolder(rootView);
                }
            }
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Generic rows receive no item, so they show their layout as inflated.
        if (viewHolder instanceof ImageViewHolder) {
            ((ImageViewHolder) viewHolder).bind(items.get(position));
        } else {
            if (viewHolder instanceof VideoViewHolder) {
                ((VideoViewHolder) viewHolder).bind(items.get(position));
            } else {
                if (viewHolder instanceof AudioViewHolder) {
                    ((AudioViewHolder) viewHolder).bind(items.get(position));
                }
            }
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Checks run in order as substring matches on a mimeType that must not be null.
        // "image/png" picks the image layout, "video/mp4" the video one and "audio/mpeg" the audio
        // one, while "application/pdf" falls through to the generic one.
        return items.get(position).mimeType.contains("image") ? R.layout.zd_media_image_item : this.items.get(position).mimeType.contains("video") ? R.layout.zd_media_video_item : this.items.get(position).mimeType.contains("audio") ? R.layout.zd_media_audio_item : R.layout.zd_media_type_other;
    }
}
