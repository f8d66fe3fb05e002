/*
 * Contract for a map screen's UI: adding and removing pattern data, clearing, moving the camera,
 * fitting bounds, showing a marker's info window and enabling location.
 */
package com.zoho.desk.platform.binder.core.handlers

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

interface ZPlatformOnMapUIHandler: ZPlatformOnUIHandler {

    fun clear()

    fun addData(data: ZPlatformContentPatternData)

    fun addData(data: List<ZPlatformContentPatternData>)

    fun removeData(data: ZPlatformContentPatternData)

    fun removeData(data: List<ZPlatformContentPatternData>)

    fun moveTo(lat: Double, lng: Double, zoomLevel: Float)

    /**
     * Takes count together with a builder that runs with a CoordinateBuilder receiver and an Int
     * argument.
     */
    fun zoomToBound(
        padding: Int,
        smoothZoom: Boolean,
        count: Int,
        builder: ZPlatformViewData.Coordinate.CoordinateBuilder.(Int) -> Unit
    )

    fun showInfoWindow(markerId: String, data: ZPlatformContentPatternData)

    fun enableLocation()
}
