package com.zoho.desk.conversation.chat.util

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

internal object RoundedImageLoader {

    /**
     * Loads [path] into [imageView] with the default Glide request, centre-cropped and
     * rounded with an 8px corner radius.
     */
    fun loadRoundedImage(imageView: ImageView, path: String) {
        // RoundedCorners takes 8 as raw pixels. Because CenterCrop runs first, the corners are
        // rounded on the cropped bitmap.
        Glide.with(imageView.context)
            .load(path)
            .apply(RequestOptions())
            .transform(CenterCrop(), RoundedCorners(8))
            .into(imageView)
    }
}
