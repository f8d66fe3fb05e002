/*
 * Contract for revenue trackers that RoiBuilder starts, feeds revenue to, and stops.
 */
package com.quanevo.analytics.roi

import android.content.Context

import com.quanevo.analytics.AdsDataModel

interface ROIComputable {
    fun start(
        context: Context,
        isDebug: Boolean
    )
    fun sendRevenue()
    fun sendRevenue(params: AdsDataModel)
    fun stop()
}
