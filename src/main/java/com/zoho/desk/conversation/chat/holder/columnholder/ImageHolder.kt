/*
 * Loads the image whose URL is the JSON object's "source" into a preview with Glide,
 * center-cropped and given rounded corners, and shows an error drawable if loading fails.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.zoho.desk.conversation.R
import org.json.JSONObject

class ImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val imageView : ImageView = itemView.findViewById(R.id.image_preview)
    fun loadImage(imageObject: JSONObject){
        val url = imageObject.getString("source")
        // getString throws JSONException before any request starts when "source" is missing.
        Glide.with(imageView)
            .load(url)
            .apply(RequestOptions())
            .transform(CenterCrop(), RoundedCorners(18))
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?, model: Any,
                    target: Target<Drawable>, isFirstResource: Boolean
                ): Boolean {
                    // Returning true tells Glide the failure is handled, so it does not touch the
                    // target itself and the error drawable set here is what stays.
                    imageView.setImageDrawable(ContextCompat.getDrawable(imageView.context, R.drawable.zd_fileerror))
                    return true
                }

                override fun onResourceReady(
                    resource: Drawable?, model: Any,
                    target: Target<Drawable>, dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide put the loaded drawable into the view as usual.
                    return false
                }
            })
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .into(imageView)
    }
}
