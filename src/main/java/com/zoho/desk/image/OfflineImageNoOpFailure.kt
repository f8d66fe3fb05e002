/*
 * Provides another two-argument failure callback that does nothing with the exception or the flag.
 */
package com.zoho.desk.image

import com.bumptech.glide.load.engine.GlideException

internal object OfflineImageNoOpFailure : (GlideException?, Boolean) -> Unit{
    override fun invoke(e: GlideException?, firstResource: Boolean) {
        // NoOp
    }

}
