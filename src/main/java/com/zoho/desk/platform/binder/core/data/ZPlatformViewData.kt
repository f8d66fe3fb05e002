/*
 * Holds the display state for one platform view, keyed by a string: text, image, list, map and
 * web-view inputs plus hide, colour and length settings. Each fluent setter replaces one value
 * object in full and returns the same instance, so calls can be chained. setMapData turns a
 * builder lambda into a list of coordinates. equals compares every display field except key.
 */
package com.zoho.desk.platform.binder.core.data

import android.graphics.drawable.Drawable
import com.zoho.desk.platform.binder.core.ZPlatformListDataBridge
import com.zoho.desk.platform.binder.core.ZPlatformMapDataBridge
import com.zoho.desk.platform.binder.core.ZPlatformWebViewDataBridge

/**
 * key is not compared in equals, so two instances with different keys but the same content are
 * equal.
 */
class ZPlatformViewData(var key: String) {
    var webDataBridge : ZPlatformWebViewDataBridge? = null
    var isHide : Boolean = false
    // the binders read and write it as hide / setHide(...)
    var hide : Boolean
        /**
         * Without these names the setter would compile to setHide(boolean) and clash with the
         * fluent setHide below on the JVM.
         */
        @JvmName("hide") get() = isHide
        @JvmName("hide") set(value) { isHide = value }
    /**
     * Unlike the property setter, this returns the instance so it can sit in a chain of setters.
     */
    fun setHide(hide : Boolean) = also { isHide = hide }
    var dataColor: Int = 0
    var maxCharacter: Int? = null
    var conditionalValue : String? = null
    /**
     * These start as empty value objects rather than null, so a fresh instance equals another
     * fresh instance.
     */
    var dataValue: DataValue? = DataValue()
    var imageValue: ImageValue? = ImageValue()
    var listDataValue: ListDataValue? = ListDataValue()
    var mapDataValue: MapDataValue? = MapDataValue()
    var mapComponentValue: MapComponentValue? = MapComponentValue()


    data class DataValue(val data : String? = null, val placeHolderData : String? = null, val rawData : Any? = null) {
        // Written by hand to compare the same three fields the generated version would; a
        // non-DataValue argument gives null, which BooleanUtil.orFalse reads as false.
        override fun equals(other: Any?) = BooleanUtil.orFalse((other as? DataValue)?.let {
            it.data == data &&
            it.placeHolderData == placeHolderData &&
            it.rawData == rawData
        })
    }
    data class ImageValue(val placeHolderText : String? = null, val placeHolderIcon: Drawable? = null, val photoURL : String? = null, val rawData: Any? = null)
    /**
     * Data-class equality compares the bridge and the list's elements in order.
     */
    data class ListDataValue(var listDataBridge : ZPlatformListDataBridge? = null, val data : ArrayList<ZPlatformContentPatternData>? = null)
    data class MapDataValue(var mapDataBridge : ZPlatformMapDataBridge? = null, var data: ArrayList<ZPlatformContentPatternData>? = null)
    data class MapComponentValue(var circleRadius : Int? = null, var coordinates: List<Coordinate>? = null)
    /**
     * The private constructor means instances come only from CoordinateBuilder.build.
     */
    class Coordinate private constructor(var latitude: Double? = null, var longitude: Double? = null){
        class CoordinateBuilder{
            var latitude : Double? = null
            var longitude : Double? = null
            fun setLatitude(lat : Double) = apply { latitude = lat }
            fun setLongitude(lng : Double) = apply { longitude = lng }
            /**
             * For example, setting only latitude 12.5 makes build return null, and no Coordinate
             * is created.
             */
            fun build() = if(latitude != null && longitude != null) Coordinate(latitude!!, longitude!!) else null
        }
    }

    fun setData(data : String? = null, placeHolderData : String? = null, rawData: Any? = null) = also {
        this.dataValue = DataValue(data = data, placeHolderData = placeHolderData, rawData = rawData)
    }

    fun setImageData(placeHolderText : String? = null, placeHolderIcon: Drawable? = null, photoURL : String? = null, rawData: Any? = null) = also {
        this.imageValue = ImageValue(placeHolderText = placeHolderText, placeHolderIcon = placeHolderIcon, photoURL = photoURL, rawData = rawData)
    }

    fun setListDataBridge(listDataBridge : ZPlatformListDataBridge? = null, data : ArrayList<ZPlatformContentPatternData>? = null) = also {
        this.listDataValue = ListDataValue(listDataBridge = listDataBridge, data = data)
    }

    // Builds one coordinate per index; coordinates missing latitude or longitude are skipped.
    fun setMapData(count: Int = 1, circleRadius:Int = 1, builder:Coordinate.CoordinateBuilder.(index: Int)->Unit) {
        val coordinates = mutableListOf<Coordinate>()
        repeat(count) {
            val coordinate = Coordinate.CoordinateBuilder()
            coordinate.builder(it)
            coordinate.build()?.let { data -> coordinates.add(data) }
        }

        // The whole list is replaced. A count of 0 stores an empty list, not null.
        this.mapComponentValue = MapComponentValue(circleRadius = circleRadius, coordinates = coordinates)
    }

    fun setMapDataBridge(mapDataBridge : ZPlatformMapDataBridge? = null, data : ArrayList<ZPlatformContentPatternData>? = null) = also {
        this.mapDataValue = MapDataValue(mapDataBridge = mapDataBridge, data = data)
    }

    fun setWebViewDataBridge(webDataBridge : ZPlatformWebViewDataBridge? = null) = also {
        this.webDataBridge =  webDataBridge
    }

    /**
     * Coordinate has no equals of its own, so coordinates compare by identity. Two identical
     * setMapData calls therefore make the two views unequal.
     */
    override fun equals(other: Any?) = BooleanUtil.orFalse((other as? ZPlatformViewData)?.let {
        it.dataValue == dataValue &&
        it.imageValue == imageValue &&
        it.listDataValue == listDataValue &&
        it.mapDataValue == mapDataValue &&
        it.mapComponentValue == mapComponentValue &&
        it.webDataBridge == webDataBridge &&
        it.isHide == isHide &&
        it.dataColor == dataColor &&
        it.maxCharacter == maxCharacter &&
        it.conditionalValue == conditionalValue
    })
}
