/*
 * Implements a Glide RequestListener that reports load results through two callbacks on the main
 * dispatcher. A ready drawable is set on the held ImageView after the view is made visible, and
 * then onSuccess runs. Returning true there keeps Glide from setting the drawable again. Failures
 * go to onFailed, but returning false still lets Glide run the target's own failure handling.
 */
package com.zoho.desk.image

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OfflineImageListener(
    private val imageView: ImageView,
    private val onSuccess: () -> Unit,
    private val onFailed: (e: GlideException?, isFirstResource: Boolean) -> Unit
) : RequestListener<Drawable> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        CoroutineScope(Dispatchers.Main).launch {
            onFailed(e, isFirstResource)
        }
        return false
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any,
        target: Target<Drawable>,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        CoroutineScope(Dispatchers.Main).launch {
            imageView.visibility = View.VISIBLE
            // A null resource leaves the current drawable in place, yet the view is still shown
            // and onSuccess still runs.
            resource?.let {
                imageView.setImageDrawable(it)
            }
            onSuccess()
        }
        return true
    }

}
