/*
 * Mirrors a set of pattern data onto a PatternMapView. bindPattern records the data, builds view
 * data for it through the map data bridge, and adds the resolved pattern item to the map with the
 * data's uniqueId as record id. unbindPattern forgets the data and removes whatever map object
 * carries that uniqueId, whether already placed or still pending. clear applies unbindPattern to
 * every recorded entry.
 */
package com.zoho.desk.platform.sdk.ui.classic.mapview.adapter

import com.zoho.desk.platform.binder.core.ZPlatformMapDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.addItemView
import com.zoho.desk.platform.sdk.ui.classic.createViewData
import com.zoho.desk.platform.sdk.ui.classic.findItem
import com.zoho.desk.platform.sdk.ui.classic.mapview.PatternMapView

internal class MapPatternAdapter(
    val mapView: PatternMapView,
    val item: ZPlatformUIProto.ZPItem,
    val mapDataBridge: ZPlatformMapDataBridge,
    val componentListener: ZPlatformComponentListener
) {

    val patternDataList = ArrayList<ZPlatformContentPatternData>()

    fun bindPattern(data: ZPlatformContentPatternData) {
        patternDataList.add(data)
        val patternItem = findItem(item, componentListener.zPlatformUIData, data.patternKey)
        // This is the template for view data: the child whose key equals patternKey, else the
        // first child. With no children nothing is bound, and the finder answers null for every
        // key.
        val viewData = data.patternKey?.let { key -> item.itemsList.find { it.key == key }?.let { createViewData(it) } }
            ?: item.itemsList.getOrNull(0)?.let { createViewData(it) }
        val viewDataList = viewData?.let {
            mapDataBridge.bindItems(data, arrayListOf(it))
        }
        patternItem?.let {
            addItemView(
                it,
                mapView,
                data.uniqueId,
                ListViewDataFinder(viewDataList),
                componentListener
            )
        }
    }

    fun unbindPattern(data: ZPlatformContentPatternData) {
        patternDataList.remove(data)
        // The pending marker lists are searched only when no placed marker matches, and then the
        // first match in each list is dropped.
        mapView.markers.find { it.snippet == data.uniqueId }?.let {
            it.remove()
            mapView.markers.remove(it)
        } ?: run {
            mapView.pendingMarkers.forEach { (_, value) ->
                val options = value.find { markerOptions ->
                    markerOptions.snippet == data.uniqueId
                }
                if (options != null) {
                    value.remove(options)
                }
            }
        }
        mapView.polylines.find { it.tag == data.uniqueId }?.let {
            it.remove()
            mapView.polylines.remove(it)
        } ?: mapView.pendingPolylines.remove(data.uniqueId)
    }

    /** Takes every bound pattern off the map. */
    fun clear() {
        // Iterates a copy because unbindPattern removes entries from patternDataList while the
        // loop runs.
        ArrayList(patternDataList).forEach { unbindPattern(it) }
    }
}
