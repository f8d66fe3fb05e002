/*
 * Passes the GlideUrl built for a logo, together with the photo URL that was requested, to the
 * completion lambda.
 */
package com.zoho.desk.asap.common.databinders

import com.bumptech.glide.load.model.GlideUrl
import com.zoho.desk.asap.common.utils.DeskCommonUtil

class LogoUrlCallback(private val onCompletion : (GlideUrl, String) -> Unit, private val photoUrl : String): DeskCommonUtil.ImgURLCallback() {
    override fun onImgURLConstructed(url: GlideUrl) {
        onCompletion.invoke(url, photoUrl)
    }
}
