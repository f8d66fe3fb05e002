/*
 * Provides a second failure callback of the same shape that also does nothing.
 */
package com.zoho.desk.image

import com.bumptech.glide.load.engine.GlideException

internal object LoadImageNoOpFailureAlt : (GlideException?, Boolean) -> Unit {
    override fun invoke(e: GlideException?, isFirstResource: Boolean) {
        // NoOp
    }

}
