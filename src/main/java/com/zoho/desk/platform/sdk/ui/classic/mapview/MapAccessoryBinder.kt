/*
 * Turns one map accessory item into a Google Maps marker or polyline and hands it to the enclosing
 * PatternMapView. Other accessory types, a parent that is not a PatternMapView, or missing view
 * data leave the map untouched. The view data is fetched through uiData with the item's own key. A
 * marker takes its icon, first coordinate and drag flag from that data and the item, while a line
 * takes every complete coordinate plus pattern, caps, visibility, colour and width from the item's
 * style.
 */
package com.zoho.desk.platform.sdk.ui.classic.mapview

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.ViewGroup
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Dash
import com.google.android.gms.maps.model.Dot
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.RoundCap
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPMapAccessoryStyle.ZPMapAccessoryType
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.theme.getColorByKey

internal fun ZPlatformUIProto.ZPItem.addMapAccessory(
    parent: ViewGroup,
    recordId: String,
    uiData: (String) -> ZPlatformViewData?,
    componentListener: ZPlatformComponentListener?
) {
    when (style.mapAccessoryStyle.mapAccessoryType) {
        ZPMapAccessoryType.marker -> {
            val viewData = uiData(key) ?: return
            val parentView = parent as? PatternMapView ?: return
            val markerOptions = MarkerOptions()
            // The record id rides in the snippet, and MapPatternAdapter.unbindPattern finds
            // markers to remove by comparing snippet with a pattern's uniqueId.
            markerOptions.snippet(recordId)
            // The placeholder icon is rendered into a fresh bitmap; otherwise the raw image is used if it is a bitmap
            val bitmap = viewData.imageValue?.placeHolderIcon?.let { placeHolderIcon ->
                Bitmap.createBitmap(
                    placeHolderIcon.intrinsicWidth,
                    placeHolderIcon.intrinsicHeight,
                    Bitmap.Config.ARGB_8888
                ).also { iconBitmap ->
                    val canvas = Canvas(iconBitmap)
                    // Without bounds a drawable draws into an empty rectangle, so it is stretched
                    // over the whole bitmap made at its intrinsic size.
                    placeHolderIcon.setBounds(0, 0, canvas.width, canvas.height)
                    placeHolderIcon.draw(canvas)
                }
            } ?: viewData.imageValue?.rawData as? Bitmap
            // With neither a placeholder nor a bitmap raw value, the marker keeps the map's
            // default icon.
            bitmap?.let {
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(it))
            }

            // Only the first coordinate places a marker; an empty list or a point missing latitude
            // or longitude ends the call with nothing added.
            viewData.mapComponentValue?.coordinates?.firstOrNull()?.let {
                val latitude = it.latitude
                val longitude = it.longitude
                if (latitude != null && longitude != null) {
                    LatLng(latitude, longitude)
                } else {
                    null
                }
            }?.let { markerOptions.position(it) } ?: return

            if (animation.animationType == ZPlatformUIProto.ZPAnimation.ZPAnimationType.drag) {
                markerOptions.draggable(true)
            }

            // The marker is registered under the item key, and only when that key is non-null.
            key?.let {
                parentView.addMarker(markerOptions, it)
            }
        }

        ZPMapAccessoryType.line -> {
            val viewData = uiData(key) ?: return
            val parentView = parent as? PatternMapView ?: return
            // Points lacking either value are dropped, so coordinates A, B (no longitude), C give
            // a two-point line from A to C; if none remain the call returns.
            val polylineOptions = viewData.mapComponentValue?.coordinates?.mapNotNull {
                val latitude = it.latitude
                val longitude = it.longitude
                if (latitude != null && longitude != null) {
                    LatLng(latitude, longitude)
                } else {
                    null
                }
            }?.takeIf {
                it.isNotEmpty()
            }?.let {
                PolylineOptions().apply {
                    addAll(it)
                    // Dash and dot styles get a pattern, and any other line type keeps the
                    // polyline's default solid stroke.
                    val pattern =
                        when (style.mapAccessoryStyle.mapLineType) {
                            ZPlatformUIProto.ZPMapAccessoryStyle.ZPMapLineType.dash -> listOf(
                                Dash(20f)
                            )

                            ZPlatformUIProto.ZPMapAccessoryStyle.ZPMapLineType.dot -> listOf(
                                Dot()
                            )

                            else -> null
                        }
                    if (pattern != null) {
                        pattern(pattern)
                    }
                    startCap(RoundCap())
                    endCap(RoundCap())
                    visible(!style.isHide)
                    // Colour comes from the theme entry named by bgColorId, falling back to blue
                    // when the lookup yields null.
                    color(
                        style.bgColorId.getColorByKey(
                            componentListener?.zPlatformThemeData,
                            fallBackColor = null
                        ) ?: Color.BLUE
                    )
                    width(itemSizeAttribute.width.value)
                }
            } ?: return

            // Stored under the record id so unbindPattern can match it by tag once placed, or by
            // pending key before that.
            parentView.addPolyline(polylineOptions, recordId)
        }

        else -> {
            //nothing
        }
    }
}
