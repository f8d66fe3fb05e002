package com.zoho.desk.platform.sdk.ui.fragments

import com.zoho.desk.platform.sdk.ui.classic.mapview.PatternMapView

class MapViewCollector(private val owner: ZPlatformScreenFragment) : (PatternMapView) -> Unit {
    /**
     * Stores the received map view on the owner fragment, replacing any earlier one.
     */
    override fun invoke(it: PatternMapView) {
        owner.mapView = it
    }
}
