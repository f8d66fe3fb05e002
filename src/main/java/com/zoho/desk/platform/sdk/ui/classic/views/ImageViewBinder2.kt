/*
 * Binds image view data to a ZDImageView. It clears the view, applies the item style, then sets
 * placeholders and whichever raw image is present (a bitmap, a URI or a signature string), and
 * finally starts a download of any photo URL. A single boolean reference goes to the style
 * handler, the image listener and the download binder, so all of them and the local branches see
 * the same flag for whether the rendered-image style has been applied. Once the flag is set, both
 * style helpers return early, and the view is refreshed last.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import android.graphics.Bitmap
import android.net.Uri
import com.zoho.desk.image.ZDImageView
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.ViewStyles.applyItemStyle
import com.zoho.desk.platform.sdk.ui.classic.ViewStyles.applyZoomImageStyle
import com.zoho.desk.platform.sdk.ui.classic.ViewStyles.findConditionalItemStyle
import com.zoho.desk.platform.sdk.ui.util.nonEmptyOrNull
import com.zoho.desk.platform.sdk.ui.util.numberToDp
import kotlin.jvm.internal.Ref

object ImageViewBinder2 {
    fun bindImage(
        view: ZDImageView,
        data: ZPlatformViewData?,
        item: ZPItem,
        componentListener: ZPlatformComponentListener?
    ) {
        // Runs before any styling or data, so every step below starts from a cleared view.
        view.clear()
        // Shared with the image callbacks so the rendered style is applied only once.
        val renderedStyleApplied = Ref.BooleanRef()
        applyItemStyle(
            item,
            componentListener,
            data,
            ItemStyleChangeHandler(
                styleChanged = renderedStyleApplied,
                item = item,
                imageView = view,
                context = componentListener,
                viewData = data
            )
        )

        // With null data, only the item style and the refresh happen: no placeholder, image, cache
        // setting or download.
        if (data != null) {
            data?.imageValue?.placeHolderText?.nonEmptyOrNull()?.let { view.setPlaceHolderText(it) }
            data?.imageValue?.placeHolderIcon?.let { view.setPlaceHolderDrawable(it) }

            (data?.imageValue?.rawData as? Bitmap)?.let {
                // Skipped if the style handler has already set the flag. Here the flag is passed
                // as false, so applyRenderedStyle does not return early.
                if (!renderedStyleApplied.element) {
                    applyRenderedStyle(
                        view,
                        item,
                        data,
                        renderedStyleApplied.element,
                        componentListener
                    )
                    // The flag is set after the call, so the placeholder styling further down is
                    // then skipped.
                    renderedStyleApplied.element = true
                }
                view.setBitmap(it)
            }
            (data?.imageValue?.rawData as? Uri)?.let {
                if (!renderedStyleApplied.element) {
                    applyRenderedStyle(
                        view,
                        item,
                        data,
                        renderedStyleApplied.element,
                        componentListener
                    )
                    renderedStyleApplied.element = true
                }
                view.setUri(it)
            }
            (data?.imageValue?.rawData as? String)?.let {
                // A string raw value only becomes the view's signature and never triggers the
                // rendered style.
                view.setSignature(it)
            }

            // Preview mode is true only when the listener reports the image preview screen type. A
            // null listener or a null screen-type callback gives false.
            val imagePreviewMode = componentListener?.getScreenType?.invoke() == ZPlatformUIProtoConstants.ZPScreenType.imagePreview
            if (imagePreviewMode) {
                // 100 dp is converted to pixels and used as both the width and the height of the
                // placeholder image.
                val previewSize = 100.numberToDp(view.context).toInt()
                view.setShowStaticPlaceholder(true)
                view.setPlaceHolderImageViewSize(previewSize, previewSize)
            }
            // Cache retrieval is enabled only for a zoomable view in preview mode. In every other
            // case it is explicitly turned off.
            view.setRetrieveFromCache(view.isZoomable && imagePreviewMode)
            // Applied before any download starts, and it does nothing if a bitmap or URI above has
            // already set the flag.
            applyPlaceholderStyle(view, item, data, renderedStyleApplied.element, componentListener)

            val listener = ImageViewListener(
                loaded = renderedStyleApplied,
                imageView = view,
                item = item,
                viewData = data,
                context = componentListener
            )
            // A URL starts a download whose binder shares the same flag. If the URL is null, or a
            // null listener or bridge makes the block yield null, the elvis applies the
            // placeholder style again instead.
            data?.imageValue?.photoURL?.let { photoUrl ->
                componentListener?.zPlatformUtilityBridge?.downloadImage(
                    photoUrl,
                    ZDImageBinder(
                        imageView = view,
                        zoomable = imagePreviewMode,
                        listener = listener,
                        item = item,
                        viewData = data,
                        loaded = renderedStyleApplied,
                        context = componentListener
                    )
                )
            } ?: applyPlaceholderStyle(view, item, data, renderedStyleApplied.element, componentListener)
        }

        // Runs in every case, null data included, after all the setters above.
        view.refreshView()
    }

    /**
     * Chooses the placeholder style by whether placeholder text exists. With text, the item's own
     * style wins over the ZPlatformOnIconRendered conditional style. Without text, the conditional
     * style wins over the item style. Nothing is applied when styleChanged is true or no style is
     * found.
     */
    fun applyPlaceholderStyle(
        view: ZDImageView,
        item: ZPItem,
        data: ZPlatformViewData?,
        styleChanged: Boolean,
        componentListener: ZPlatformComponentListener?
    ) {
        if (styleChanged) return
        if (data?.imageValue?.placeHolderText?.nonEmptyOrNull() != null) {
            val style = item.style ?: findConditionalItemStyle(item, componentListener, "ZPlatformOnIconRendered") ?: return
            applyZoomImageStyle(view, item, componentListener, style, data)
            return
        }

        val style = findConditionalItemStyle(item, componentListener, "ZPlatformOnIconRendered") ?: item.style ?: return
        applyZoomImageStyle(view, item, componentListener, style, data)
    }

    /**
     * Applies only the ZPlatformOnImageRendered conditional style and never falls back to the item
     * style. Nothing happens when styleChanged is true or that conditional style is absent.
     */
    fun applyRenderedStyle(
        view: ZDImageView,
        item: ZPItem,
        data: ZPlatformViewData?,
        styleChanged: Boolean,
        componentListener: ZPlatformComponentListener?
    ) {
        if (styleChanged) return
        findConditionalItemStyle(item, componentListener, "ZPlatformOnImageRendered")?.let { style ->
            applyZoomImageStyle(view, item, componentListener, style, data)
        }
    }
}
