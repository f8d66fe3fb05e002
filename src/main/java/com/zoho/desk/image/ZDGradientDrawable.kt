/*
 * Extends GradientDrawable so the last color and corner radii set can be read back. setColor keeps
 * the value in bgColor, setCornerRadius and setCornerRadii keep local copies, and the getters
 * return those copies. getCornerRadius asks the platform only on API 24 and above.
 */
package com.zoho.desk.image

import android.graphics.drawable.GradientDrawable
import android.os.Build

class ZDGradientDrawable : GradientDrawable {
    /**
     * Stays 0 until setColor is first called.
     */
    var bgColor: Int = 0

    private var localCornerRadius = 0f
    private var localCornerRadii = floatArrayOf(
        0f, 0f, 0f, 0f,
        0f, 0f, 0f, 0f
    )

    constructor() : super()

    constructor(
        orientation: Orientation,
        colors: IntArray
    ) : super(orientation, colors)

    override fun setColor(argb: Int) {
        bgColor = argb
        super.setColor(argb)
    }

    override fun getCornerRadius(): Float {
        // Example: after setCornerRadius(8f), API 23 returns the stored 8f, while API 24 and above
        // ask the platform.
        return if (Build.VERSION.SDK_INT >= 24) super.getCornerRadius() else localCornerRadius
    }

    override fun setCornerRadius(radius: Float) {
        // One radius fills all eight entries, an x and a y value for each of the four corners, so
        // getCornerRadii matches it afterwards.
        localCornerRadii = floatArrayOf(
            radius, radius, radius, radius,
            radius, radius, radius, radius
        )
        localCornerRadius = radius
        super.setCornerRadius(radius)
    }

    override fun getCornerRadii(): FloatArray? {
        // Always the stored array, on every API level.
        return localCornerRadii
    }

    override fun setCornerRadii(radii: FloatArray?) {
        // A null argument leaves the stored array as it was, although null is still passed to the
        // platform.
        if (radii != null) {
            localCornerRadii = radii
        }
        super.setCornerRadii(radii)
    }
}
