/*
 * Listens to a zoomable image load and retries it without the cache when it fails. On success it
 * applies the rendered style and detaches itself, refreshing only while the shared loaded flag is
 * still false. On failure it turns off cache retrieval and detaches. If nothing has loaded yet, it
 * installs the fallback ImageViewListener. It then re-sets whichever URL it holds and reloads.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.zoho.desk.image.ZDImageView
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import kotlin.jvm.internal.Ref

internal class GlideLoadListener(
    private val imageView: ZDImageView,
    private val item: ZPlatformUIProto.ZPItem,
    private val viewData: ZPlatformViewData,
    private val loaded: Ref.BooleanRef,
    private val context: ZPlatformComponentListener,
    private val listener: ImageViewListener,
    private val glideUrl: GlideUrl?,
    private val photoUrl: String?
) : ZDImageView.ZDImageViewListener {
    override fun onSuccess() {
        ImageViewBinder2.applyRenderedStyle(
            imageView, item, viewData, loaded.element, context
        )
        imageView.removeImageViewListener()
        if (!loaded.element) imageView.refreshView()
    }

    override fun onFailed(e: GlideException?) {
        // Retry the load without using the cache
        imageView.setRetrieveFromCache(false)
        imageView.removeImageViewListener()
        // The fallback listener is installed before the refresh, so it handles the outcome of the
        // retry. This listener is already gone by then, so a second failure does not retry again.
        if (!loaded.element) imageView.setImageViewListener(listener)
        // The Glide URL takes precedence when both are present. With neither there is nothing to
        // retry, so the method returns without refreshing.
        when {
            glideUrl != null -> imageView.setGlideUrl(glideUrl)
            photoUrl != null -> imageView.setPhotoUrl(photoUrl)
            else -> return
        }
        imageView.refreshView()
    }

}
