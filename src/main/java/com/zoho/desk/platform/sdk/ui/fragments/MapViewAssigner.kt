package com.zoho.desk.platform.sdk.ui.fragments

import com.zoho.desk.platform.sdk.ui.classic.mapview.PatternMapView

/**
 * Stores the created map view on the fragment.
 */
class MapViewAssigner(private val fragment: ZPlatformScreenFragment) :
    Function1<PatternMapView, Unit> {
    override fun invoke(patternMapView: PatternMapView) {
        // Overwrites any earlier map view without releasing it.
        fragment.mapView = patternMapView
    }
}
