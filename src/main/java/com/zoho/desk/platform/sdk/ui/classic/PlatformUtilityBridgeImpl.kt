/*
 * Implements the image download bridge by passing each request to an optional loader. With no
 * loader, downloadImage does nothing and onCompletion is never called.
 */
package com.zoho.desk.platform.sdk.ui.classic

import com.bumptech.glide.load.model.GlideUrl
import com.zoho.desk.platform.binder.core.action.ZPlatformUtilityBridge

internal class PlatformUtilityBridgeImpl(val imageLoader: ((String, (GlideUrl, String)-> Unit) -> Unit)?): ZPlatformUtilityBridge {

    override fun downloadImage(photoUrl: String, onCompletion: (GlideUrl, String)-> Unit) {
        imageLoader?.invoke(photoUrl, onCompletion)
    }

}
