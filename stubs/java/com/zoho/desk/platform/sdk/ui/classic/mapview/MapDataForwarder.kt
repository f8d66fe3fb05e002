// Stands in for the UI platform's missing map data callback: puts the map items the bridge delivers on the map; written from its caller.
package com.zoho.desk.platform.sdk.ui.classic.mapview

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData

internal class MapDataForwarder(private val mapView: PlatformMapView) : (List<ZPlatformContentPatternData>) -> Unit {
    override fun invoke(items: List<ZPlatformContentPatternData>) {
        items.forEach { mapView.mapAdapter?.bindPattern(it) }
    }
}
