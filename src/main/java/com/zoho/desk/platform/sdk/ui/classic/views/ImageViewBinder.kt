/*
 * Binds a plain ImageView to incoming view data by handing each update to ImageBinder.bindImage,
 * along with the item and listener fixed at construction.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import android.widget.ImageView
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

internal class ImageViewBinder(
    private val imageView: ImageView,
    private val item: ZPlatformUIProto.ZPItem,
    private val context: ZPlatformComponentListener
) : (ZPlatformViewData) -> Unit {
    override fun invoke(updatedData: ZPlatformViewData) {
        ImageBinder.bindImage(imageView, updatedData, item, context)
    }

}
