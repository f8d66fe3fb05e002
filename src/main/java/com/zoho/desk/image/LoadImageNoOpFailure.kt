/*
 * Provides a failure callback that ignores both the Glide exception and the first-resource flag.
 */
package com.zoho.desk.image

import com.bumptech.glide.load.engine.GlideException

internal object LoadImageNoOpFailure : (GlideException?, Boolean) -> Unit {
    override fun invoke(e: GlideException?, isFirstResource: Boolean) {
        // NoOp
    }

}
