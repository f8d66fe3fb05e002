package com.zoho.desk.platform.sdk.ui.classic.views

import com.zoho.desk.image.ZDImageView
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

internal class ZDImageViewBinder(
    private val imageView: ZDImageView,
    private val item: ZPlatformUIProto.ZPItem,
    text: String?,
    private val context: ZPlatformComponentListener
) : (ZPlatformViewData) -> Unit {
    /**
     * Each data change rebinds through ImageViewBinder2.bindImage with the new view data and the
     * fixed item.
     */
    override fun invoke(updatedData: ZPlatformViewData) {
        ImageViewBinder2.bindImage(imageView, updatedData, item, context)
    }

}
