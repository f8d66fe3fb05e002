// Stands in for the UI platform's missing map view of map items: a Google MapView that keeps the markers and lines of the bound patterns, holding them until the map is ready; written from its callers.
package com.zoho.desk.platform.sdk.ui.classic.mapview

import android.content.Context
import android.view.View
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData

class PatternMapView(context: Context) : MapView(context) {

    interface MapEventListener {
        fun onMarkerSelected(id: String)
        fun onReady()
    }

    interface InfoContentProvider {
        fun buildInfoContent(id: String, tag: String, infoWindowPatternData: ZPlatformContentPatternData): View?
    }

    var googleMap: GoogleMap? = null
        private set
    val markers = ArrayList<Marker>()
    val polylines = ArrayList<Polyline>()
    /** Markers added before the map is ready, by item key. */
    val pendingMarkers = HashMap<String, ArrayList<MarkerOptions>>()
    /** Lines added before the map is ready, by record id. */
    val pendingPolylines = HashMap<String, PolylineOptions>()
    private var mapListener: MapEventListener? = null
    /** The pattern whose info window is opened next. */
    var pendingData: ZPlatformContentPatternData? = null
    /** Asked for before the map was ready; applied once it is. */
    var locationEnabled = false
    private var infoContentProvider: InfoContentProvider? = null

    init {
        getMapAsync { map ->
            googleMap = map
            map.setOnMarkerClickListener { marker ->
                marker.snippet?.let { mapListener?.onMarkerSelected(it) }
                false
            }
            map.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
                override fun getInfoWindow(marker: Marker): View? = null
                override fun getInfoContents(marker: Marker): View? {
                    val id = marker.snippet ?: return null
                    val data = pendingData?.takeIf { it.uniqueId == id } ?: ZPlatformContentPatternData(uniqueId = id)
                    return infoContentProvider?.buildInfoContent(id, marker.tag as? String ?: "", data)
                }
            })
            pendingMarkers.forEach { (key, list) -> list.forEach { placeMarker(map, it, key) } }
            pendingMarkers.clear()
            pendingPolylines.forEach { (recordId, options) -> placePolyline(map, options, recordId) }
            pendingPolylines.clear()
            @Suppress("MissingPermission")
            if (locationEnabled) map.isMyLocationEnabled = true
            mapListener?.onReady()
        }
    }

    fun setMapListener(listener: MapEventListener) {
        mapListener = listener
    }

    fun setInfoWindowAdapter(provider: InfoContentProvider) {
        infoContentProvider = provider
    }

    fun addMarker(options: MarkerOptions, key: String) {
        val map = googleMap
        if (map == null) pendingMarkers.getOrPut(key) { ArrayList() }.add(options) else placeMarker(map, options, key)
    }

    fun addPolyline(options: PolylineOptions, recordId: String) {
        val map = googleMap
        if (map == null) pendingPolylines[recordId] = options else placePolyline(map, options, recordId)
    }

    private fun placeMarker(map: GoogleMap, options: MarkerOptions, key: String) {
        map.addMarker(options)?.let {
            it.tag = key
            markers.add(it)
        }
    }

    private fun placePolyline(map: GoogleMap, options: PolylineOptions, recordId: String) {
        polylines.add(map.addPolyline(options).also { it.tag = recordId })
    }
}
