/*
 * Contract for one consent receiver that DmaBuilder calls with GDPR flags.
 */
package com.quanevo.analytics.dma

import android.content.Context

interface DMAComputable {
    fun start(
        context: Context,
        isGdprStatus: Boolean,
        isAdsPersonalization: Boolean
    )
}
