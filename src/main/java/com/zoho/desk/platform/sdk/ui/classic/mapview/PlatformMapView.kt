/*
 * Hosts a map for a ZPItem inside a vertical LinearLayout and fills it with pattern data supplied
 * by a ZPlatformMapDataBridge. bindMapData initializes the bridge, and on success it replaces any
 * children with a fresh PatternMapView. It wraps that view in a MapPatternAdapter, runs the view's
 * lifecycle calls, and then binds either the data already in the view data or items requested from
 * the bridge. The bridge then drives the map through mapUiHandler, which adds and removes
 * patterns, moves the camera, shows info windows and enables location. The map reports marker taps
 * and readiness through mapListener, and infoWindowAdapter builds info window views from the item
 * tree. mapAdapter and mapView are shared state, set only inside the success callback; until then
 * every adapter-based call is skipped.
 */
package com.zoho.desk.platform.sdk.ui.classic.mapview

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.LiveData
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.zoho.desk.platform.binder.core.ZPlatformMapDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnMapUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import com.zoho.desk.platform.sdk.ui.classic.ItemViewBuilder
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.ClassicViewUtils
import com.zoho.desk.platform.sdk.ui.classic.mapview.adapter.MapPatternAdapter
import com.zoho.desk.platform.sdk.ui.classic.mapview.adapter.ViewDataFinder
import kotlinx.coroutines.CoroutineScope

/**
 * The item supplies the size attributes and the child item tree used for info windows. The
 * listener is copied for each adapter built in bindMapData.
 */
internal class PlatformMapView(
    context: Context,
    val item: ZPItem,
    val navigationHandler: ZPlatformOnNavigationHandler?,
    val componentListener: ZPlatformComponentListener
) : LinearLayout(context) {

    /**
     * Replaced on every successful bindMapData; the handlers below read it through safe calls.
     */
    var mapAdapter: MapPatternAdapter? = null
    /**
     * Assigned before initialize is called, even when initialization later exits early or fails.
     */
    private var mapDataBridge: ZPlatformMapDataBridge? = null
    /**
     * The map currently added as this layout's child, or null before the first successful bind.
     */
    var mapView: PatternMapView? = null

    init {
        layoutParams = ClassicViewUtils.buildLayoutParams(this, item.itemSizeAttribute)
        orientation = LinearLayout.VERTICAL
    }

    /**
     * Nothing happens if viewData or its mapDataValue is null, because the bridge is then null. If
     * navigationHandler is null, the elvis return leaves this method before initialize is ever
     * called.
     */
    fun bindMapData(viewData: ZPlatformViewData?, recordId: String) {
        mapDataBridge = viewData?.mapDataValue?.mapDataBridge
        // The success lambda rebuilds the whole map, so a repeated bind discards the previous view
        // and adapter.
        mapDataBridge?.initialize(
            null,
            onSuccess = {
                val existingData = viewData?.mapDataValue?.data

                removeAllViews()

                val newMapView = PatternMapView(context)
                newMapView.layoutParams = ClassicViewUtils.buildLayoutParams(newMapView, item.itemSizeAttribute, newMapView)
                newMapView.setMapListener(mapListener)
                mapView = newMapView

                mapDataBridge?.let { bridge ->
                    mapAdapter = MapPatternAdapter(newMapView, item, bridge, componentListener.copy())
                }
                mapView?.let { view ->
                    view.onCreate(null)
                    // The new view goes through create, start and resume in that order, each once,
                    // before it is added to the layout.
                    view.onStart()
                    view.onResume()
                    // The creation hook runs after resume but before the info window adapter is
                    // attached.
                    componentListener.onMapCreate?.invoke(view)
                    view.setInfoWindowAdapter(infoWindowAdapter)
                }

                addView(mapView)

                // Use the data already bound to the view, otherwise ask the bridge for the items
                if (existingData != null) {
                    // Each pattern from the existing view data is bound individually, and the
                    // bridge is not queried.
                    existingData.forEach { patternData ->
                        mapAdapter?.bindPattern(patternData)
                    }
                } else {
                    // The forwarder is handed this view so that items the bridge returns can be
                    // routed back here.
                    mapDataBridge?.getMapItems(MapDataForwarder(this))
                }

            },
            onFail = {
                onUiStateChanged(it)
            },
            mapUiHandler,
            navigationHandler ?: return)
    }

    /**
     * Forwards to the handler's renderUIState with enable set to true and no message;
     * initialization failures reach this method.
     */
    fun onUiStateChanged(type: ZPlatformUIProtoConstants.ZPUIStateType) {
        mapUiHandler.renderUIState(type, true, null)
    }

    /**
     * Builds a view for a marker's info window from the item tree, bound with data that the bridge
     * provides.
     */
    private val infoWindowAdapter: PatternMapView.InfoContentProvider =
        object : PatternMapView.InfoContentProvider {
            override fun buildInfoContent(
                id: String,
                tag: String,
                infoWindowPatternData: ZPlatformContentPatternData
            ): View? {
                // With no adapter yet, null is returned and no custom content is built.
                val mapAdapter1 = mapAdapter ?: return null

                val linearLayout = LinearLayout(mapAdapter1.mapView.context)
                linearLayout.orientation = LinearLayout.VERTICAL
                linearLayout.layoutParams =
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    .apply {
                        // The wrapper is sized to its content, and the built item views are added
                        // into it.
                        gravity = Gravity.NO_GRAVITY
                    }

                // Pick the item matching the tag, falling back to the first one
                val iAndroidItems =
                    mapAdapter1.item.itemsList.firstOrNull { it.key == tag }
                        ?: mapAdapter1.item.itemsList.getOrNull(index = 0)
                // The matched item's view data is collected under the pattern key, and the bridge
                // may then fill it. A null result, or having no matched item, gives an empty list.
                val viewDara: ArrayList<ZPlatformViewData> =
                    if (iAndroidItems != null) {
                        val s =
                            ItemViewBuilder.collectViewData(
                                item = iAndroidItems,
                                mapAdapter1.componentListener.zPlatformUIData,
                                infoWindowPatternData.patternKey
                            )
                        mapAdapter1.mapDataBridge.bindItems(infoWindowPatternData, s) ?: ArrayList()
                    } else {
                        ArrayList()
                    }

                // This is the second level of lookup, inside the matched item. For example, if its
                // children are [a, b] and the patternKey is "b", then b is used; if the key is
                // "z", then a is used.
                val rootItem: ZPItem? =
                    iAndroidItems?.itemsList?.firstOrNull { it.key == infoWindowPatternData.patternKey }
                    ?: iAndroidItems?.itemsList?.getOrNull(0)

                // When no root item is found, an empty layout is returned as the info window.
                if (rootItem != null) {
                    ItemViewBuilder.addItem(
                        zPlatformUIItem = rootItem,
                        parent = linearLayout,
                        viewDataFinder = ViewDataFinder(viewDara),
                        componentListener = mapAdapter1.componentListener
                    )
                }

                return linearLayout
            }
        }

    private val mapListener: PatternMapView.MapEventListener =
        object : PatternMapView.MapEventListener {

            // If no bound pattern has this id, a pattern holding only the id is created, so the
            // bridge still receives the click. If there is no adapter, the click is not forwarded.
            override fun onMarkerSelected(id: String) {
                val pData = mapAdapter?.patternDataList?.firstOrNull { it.uniqueId == id } ?:
                    ZPlatformContentPatternData(uniqueId = id)

                mapAdapter?.mapDataBridge?.onMapAccessoryViewClicked(pData)
            }

            // Readiness reaches the bridge only after an adapter has been created.
            override fun onReady() {
                mapAdapter?.mapDataBridge?.onMapReady()
            }

        }
    /**
     * Passed to the bridge during initialize; it is the bridge's way to change what the map shows.
     */
    private val mapUiHandler : ZPlatformOnMapUIHandler = object : ZPlatformOnMapUIHandler{
        override fun removeData(data: List<ZPlatformContentPatternData>) {
            data.forEach {
                mapAdapter?.unbindPattern(it)
            }
        }

        override fun addData(data: List<ZPlatformContentPatternData>) {
            data.forEach {
                mapAdapter?.bindPattern(it)
            }
        }

        override fun zoomToBound(
            padding: Int,
            requireAnimation: Boolean,
            size: Int,
            builder: (instance: ZPlatformViewData.Coordinate.CoordinateBuilder, index: Int) -> Unit
        ) {
            // The builder lambda is called size times with indexes 0 to size-1. Coordinates whose
            // build returns null are dropped, so cList may hold fewer than size entries.
            val cList = mutableListOf<ZPlatformViewData.Coordinate>()
            repeat(size) {
                val coordinateBuilder = ZPlatformViewData.Coordinate.CoordinateBuilder()
                builder(coordinateBuilder, it)
                coordinateBuilder.build()?.let { it1 -> cList.add(it1) }
            }

            mapView?.let { mapView ->
                if (mapView.width == 0 || mapView.height == 0) {
                    return
                }

                // LatLngBounds.Builder.build throws if no point was included, so an empty list
                // returns first.
                if(cList.isEmpty()){
                    return
                }

                val builder: LatLngBounds.Builder = LatLngBounds.Builder()
                for (coordinate in cList) {
                    val latitude = coordinate.latitude
                    val longitude = coordinate.longitude

                    // Coordinates that lack either a latitude or a longitude are left out of the
                    // bounds.
                    if (latitude != null && longitude != null) {
                        builder.include(LatLng(latitude, longitude))
                    }
                }

                // Nothing moves until the Google map is available. requireAnimation chooses
                // between an animated move and an instant one.
                mapView.googleMap?.let {
                    if (requireAnimation) {
                        it.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding))
                    } else {
                        it.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding))
                    }
                }
            }
        }

        // Clearing is delegated entirely to the adapter.
        override fun clear() {
            mapAdapter?.clear()
        }

        // These single-item overloads match the list versions above, one pattern per call.
        override fun addData(data: ZPlatformContentPatternData) {
            mapAdapter?.bindPattern(data)
        }

        override fun removeData(data: ZPlatformContentPatternData) {
            mapAdapter?.unbindPattern(data)
        }

        override fun moveTo(
            latitude: Double,
            longitude: Double,
            zoom: Float
        ) {
            // The camera always animates to the point at the given zoom, and a map with zero width
            // or height is skipped.
            mapView?.let {
                if(it.width == 0 || it.height == 0){
                    return
                }
                it.googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), zoom))
            }
        }

        override fun showInfoWindow(markerId: String, data: ZPlatformContentPatternData) {
            mapView?.let {
                // The data is stored on the map view before the marker's window is requested. The
                // marker is found by a snippet equal to markerId, and none is shown if no marker
                // matches.
                it.pendingData = data
                it.markers.firstOrNull { marker -> marker.snippet == markerId }?.showInfoWindow()
            }
        }

        // If the map is not yet available, the flag is stored on the view and nothing else is done
        // here.
        override fun enableLocation() {
            mapView?.let {
                val googleMap = it.googleMap
                if (googleMap != null) {
                    googleMap.isMyLocationEnabled = true
                } else {
                    // Applied once the map is ready
                    it.locationEnabled = true
                }
            }
        }

        override fun checkPermissions(permissions: Array<String>) {
        }

        // No saved state is provided, so the map is always created with a null bundle.
        override fun getSavedInstanceState(): Bundle? = null

        // Each call creates a new scope on the main dispatcher.
        override fun getViewModelScope(): CoroutineScope =
            kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Main)

        override fun <T> observeLiveData(data: LiveData<T>, callback: (T) -> Unit) {
        }

        override fun renderSegmentUI(segmentType: ZPlatformUIProtoConstants.ZPSegmentType) {
        }

        override fun renderUIState(
            uiStateType: ZPlatformUIProtoConstants.ZPUIStateType,
            enable: Boolean,
            message: String?
        ) {
        }

        override fun requestFocusItemUI(key: String) {
        }

        override fun requestPermissions(permissions: Array<String>) {
        }

        override fun showToast(message: String?) {
        }

        override fun updateSegmentItemUI(
            segmentType: ZPlatformUIProtoConstants.ZPSegmentType,
            viewData: ZPlatformViewData
        ) {
        }

        override fun updateSegmentItemUI(
            segmentType: ZPlatformUIProtoConstants.ZPSegmentType,
            viewDataList: List<ZPlatformViewData>
        ) {
        }

    }

}
