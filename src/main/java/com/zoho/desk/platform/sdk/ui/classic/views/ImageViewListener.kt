/*
 * Handles the outcome of a ZDImageView load while the shared loaded flag is false. A failure
 * applies the placeholder style and a success applies the rendered style. Either way, the listener
 * then detaches itself and refreshes the view. Once loaded is true, both callbacks do nothing and
 * the listener stays attached.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import com.bumptech.glide.load.engine.GlideException
import com.zoho.desk.image.ZDImageView
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import kotlin.jvm.internal.Ref

internal class ImageViewListener(
    private val loaded: Ref.BooleanRef,
    private val imageView: ZDImageView,
    private val item: ZPlatformUIProto.ZPItem,
    private val viewData: ZPlatformViewData,
    private val context: ZPlatformComponentListener?
) : ZDImageView.ZDImageViewListener {
    override fun onFailed(e: GlideException?) {
        // Inside this branch loaded.element is false, so the styling call always receives false.
        if (!loaded.element) {
            ImageViewBinder2.applyPlaceholderStyle(imageView, item, viewData, loaded.element, context)
            imageView.removeImageViewListener()
            imageView.refreshView()
        }
    }

    override fun onSuccess() {
        if (!loaded.element) {
            ImageViewBinder2.applyRenderedStyle(imageView, item, viewData, loaded.element, context)
            imageView.removeImageViewListener()
            imageView.refreshView()
        }
    }

}
