/*
 * Binds one media item to an image row: Glide loads the file at the item's path into the preview,
 * center-cropped. Tapping the row opens ZDFileChooserImagePreviewActivity for a result with
 * request code 100, passing the path, the file name and isChooser set to true.
 */
package com.zoho.desk.filechooser.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.safedk.android.utils.Logger;
import com.zoho.desk.filechooser.R;
import com.zoho.desk.filechooser.ZDFileChooserImagePreviewActivity;
import com.zoho.desk.filechooser.MediaItem;

public final class ImageViewHolder extends RecyclerView.ViewHolder {

    public ImageViewHolder(View itemView) {
        super(itemView);
    }

    public final void bind(final MediaItem item) {
        ImageView preview = itemView.findViewById(R.id.preview);
        // Tying the request to the view lets Glide cancel the earlier load when a recycled row is
        // bound to a new item.
        Glide.with(preview).load(item.getPath()).apply(new RequestOptions().transforms(new CenterCrop())).into(preview);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Intent intent = new Intent(itemView.getContext(), ZDFileChooserImagePreviewActivity.class);
                intent.putExtra("path", item.getPath());
                intent.putExtra("isChooser", true);
                intent.putExtra("fileName", item.getFileName());
                // Assumes the row's context is an Activity; any other context fails the cast.
                safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221((Activity) itemView.getContext(), intent, 100);
            }
        });
    }

    /**
     * Logs the call, then starts the activity for a result; a null intent is skipped.
     */
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity, Intent intent, int i) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, i);
    }
}
