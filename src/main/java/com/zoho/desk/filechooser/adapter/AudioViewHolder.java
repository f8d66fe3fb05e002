/*
 * Binds one media item to an audio row: it tints the icon and the name with the theme's primary
 * text color and shows the file name. Tapping the row opens ZDFileChooserDetailedPreviewActivity
 * for a result with request code 100. It passes the path, the file name and isChooser set to true,
 * and the result returns to the activity that hosts the list.
 */
package com.zoho.desk.filechooser.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.safedk.android.utils.Logger;
import com.zoho.desk.filechooser.R;
import com.zoho.desk.filechooser.ZDFileChooserDetailedPreviewActivity;
import com.zoho.desk.filechooser.MediaItem;
import com.zoho.desk.filechooser.util.ZDUIUtil;
import com.zoho.gc.gc_base.ZDThemeUtil;

public final class AudioViewHolder extends RecyclerView.ViewHolder {

    public AudioViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Runs on every bind, so a recycled row gets the new item's name and a click listener tied to
     * that item.
     */
    public final void bind(final MediaItem item) {
        TextView name = itemView.findViewById(R.id.audio_name);
        ImageView preview = itemView.findViewById(R.id.preview);

        preview.setImageTintList(ZDUIUtil.getTintColorList(ZDThemeUtil.INSTANCE.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY)));
        name.setTextColor(ZDThemeUtil.INSTANCE.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY));
        name.setText(item.getFileName());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Intent intent = new Intent(itemView.getContext(), ZDFileChooserDetailedPreviewActivity.class);
                intent.putExtra("isChooser", true);
                intent.putExtra("path", item.getPath());
                intent.putExtra("fileName", item.getFileName());
                // The row's context must be an Activity, or this cast throws ClassCastException.
                safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221((Activity) itemView.getContext(), intent, 100);
            }
        });
    }

    /**
     * Logs the call, then starts the activity for a result; a null intent is skipped.
     */
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity,Intent intent, int i) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, i);
    }
}
