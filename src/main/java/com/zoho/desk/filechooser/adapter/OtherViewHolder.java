/*
 * Holds rows whose MIME type is not image, video or audio; it shows its layout without any item
 * data.
 */
package com.zoho.desk.filechooser.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class OtherViewHolder extends RecyclerView.ViewHolder {

    public OtherViewHolder(View itemView) {
        super(itemView);
    }
}
