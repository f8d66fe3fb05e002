// Stand-in for the help-desk SDK's image loading helpers (com.zoho.desk.image) that ZDImageUtils calls and the tree lacks.
package com.zoho.desk.image

import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.BaseRequestOptions

fun logE(message: String, e: Throwable?) {
    Log.e("ZDImage", message, e)
}

/**
 * Shows the image from Glide's caches only (no download), reporting through OfflineImageListener.
 */
internal fun loadOfflineImageAsync(
    imageView: ImageView,
    photoUrl: Any,
    signature: String,
    options: BaseRequestOptions<*>,
    onFailed: (e: GlideException?, isFirstResource: Boolean) -> Unit,
    onSuccess: () -> Unit
) {
    if (!isValidContextForGlide(imageView.context)) return
    Glide.with(imageView.context)
        .load(photoUrl)
        .signature(ZDStringSignature(signature))
        .onlyRetrieveFromCache(true)
        .listener(OfflineImageListener(imageView, onSuccess, onFailed))
        .apply(options)
        .into(imageView)
}
