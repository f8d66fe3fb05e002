/*
 * Starts an image load on a ZDImageView from a Glide URL and a photo URL, then refreshes the view
 * to trigger it. When both the view and this binder allow zoom, it attaches a GlideLoadListener
 * that retries without the cache. Otherwise it attaches the given ImageViewListener directly.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import com.bumptech.glide.load.model.GlideUrl
import com.zoho.desk.image.ZDImageView
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import kotlin.jvm.internal.Ref

internal class ZDImageBinder(
    private val imageView: ZDImageView,
    private val zoomable: Boolean,
    private val listener: ImageViewListener,
    private val item: ZPlatformUIProto.ZPItem,
    private val viewData: ZPlatformViewData,
    private val loaded: Ref.BooleanRef,
    private val context: ZPlatformComponentListener
) : (GlideUrl?, String?) -> Unit {

    override fun invoke(glideUrl: GlideUrl?, photoUrl: String?) {
        imageView.setGlideUrl(glideUrl)
        imageView.setPhotoUrl(photoUrl)
        // GlideLoadListener receives the plain listener so that it can switch to it after its
        // cache-free retry.
        imageView.setImageViewListener(
            if (imageView.isZoomable() && zoomable)
                GlideLoadListener(
                    imageView,
                    item,
                    viewData,
                    loaded,
                    context,
                    listener,
                    glideUrl,
                    photoUrl
                ) else listener
        )
        imageView.refreshView()
    }
}
