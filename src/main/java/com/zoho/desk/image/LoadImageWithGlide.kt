/*
 * Starts an asynchronous Glide load of a model into an ImageView. The signature string is passed
 * through ZDStringSignature to Glide's signature, which Glide folds into its cache key. A listener
 * reports back on the main dispatcher: failures go to onFailed, and a ready drawable is set on the
 * view, which is made visible before onSuccess runs. The placeholder, the retainSizeOnZoom switch
 * for Target.SIZE_ORIGINAL and the caller's options are layered onto the builder before into
 * starts the request.
 */
package com.zoho.desk.image

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.BaseRequestOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun loadImageAsync(
    imageView: ImageView,
    imageUrl: Any?,
    signature: String,
    onFailed: (e: GlideException?, isFirstResource: Boolean) -> Unit,
    onSuccess: () -> Unit,
    placeHolder: Int,
    retainSizeOnZoom: Boolean,
    options: BaseRequestOptions<*>
) {
    // Exceptions thrown while building or starting the request are caught here and not rethrown to
    // the caller.
    try {
        // If isValidContextForGlide rejects the view's context, no request is made and neither
        // callback runs.
        if(isValidContextForGlide(imageView.context)) {
            val requestBuilder = Glide.with(imageView.context)
                .load(imageUrl)
                .signature(ZDStringSignature(signature))
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // onFailed is queued on the main dispatcher instead of running inside this
                        // listener call.
                        CoroutineScope(Dispatchers.Main).launch {
                            onFailed(e, isFirstResource)
                        }
                        // Returning true tells Glide the failure is handled, so the target's own
                        // failure handling, such as an error drawable, is skipped.
                        return true
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any,
                        target: Target<Drawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // The context is checked again here; if it is no longer valid, returning
                        // false lets Glide hand the resource to the target itself.
                        if (isValidContextForGlide(imageView.context)) {
                            CoroutineScope(Dispatchers.Main).launch {
                                imageView.visibility = View.VISIBLE
                                resource?.let {
                                    imageView.setImageDrawable(it)
                                }
                                onSuccess()
                            }
                        } else {
                            return false
                        }
                        // Returning true stops Glide from also setting the drawable, since the
                        // coroutine above sets it on the view.
                        return true
                    }

                })
                .placeholder(placeHolder)
                .executeOnTrue(retainSizeOnZoom) { this.override(Target.SIZE_ORIGINAL) }

            // Options are applied last, so any setting they carry replaces the placeholder or
            // override chosen above.
            requestBuilder
                .apply(options)
                .into(imageView)
        }
    } catch (e: Exception) {
    }
}
