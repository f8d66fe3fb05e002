/*
 * Draws a filled circle with an 8-pixel accent-coloured dot at its centre, scaled by the 12- or
 * 24-hour mode of a TimePickerController. Nothing is drawn until initialize supplies the
 * controller. invalidate then pulls the colours and the radius factor. The first onDraw makes the
 * layout square and fixes the centre and radius for later draws.
 */
package com.zoho.desk.ui.datetimepicker.time

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.widget.FrameLayout
import kotlin.math.min

class CircleView(context: Context?) : View(context) {
    private val paint: Paint = Paint()
    private var is24Hour = false
    private var circleColor = 0
    private var accentColor = 0
    private var radiusFactor = 0f
    private var innerFactor = 0f
    private var isConfigured = false
    private var centersComputed = false
    private var centerX = 0
    private var centerY = 0
    private var radius = 0
    private var controller: TimePickerController? = null
    var circleViewColor: Int? = null

    /**
     * Replaces the layout params with FrameLayout params sized to the shorter side, so 400x300
     * becomes 300x300; a square view is left unchanged.
     */
    private fun adjustToSquare() {
        val min = minOf(this.height, this.width)
        val params = this.layoutParams
        if (params.height != min || params.width != min) {
            this.layoutParams = FrameLayout.LayoutParams(min, min)
        }
    }

    fun initialize(context: Context, controller: TimePickerController) {
        this.controller = controller
        this.isConfigured = true
    }

    /**
     * Colours and radiusFactor are refreshed only here. While controller is null, the previous
     * accent colour and hour mode are kept. circleViewColor, when set, replaces the default gray
     * level of 85 (dark theme) or 245 (light theme).
     */
    override fun invalidate() {
        super.invalidate()
        val darkTheme = ThemeUtils.isDarkTheme(this.getContext())
        val color = if (darkTheme) 85 else 245
        val default = Color.rgb(color, color, color)
        circleColor = if (circleViewColor == null) default else (circleViewColor
            ?: default)

        accentColor = controller?.getAccentColor() ?: accentColor
        paint.isAntiAlias = true
        is24Hour = controller?.is24HourMode() ?: is24Hour
        if (is24Hour) {
            radiusFactor = 0.85f

        } else {
            radiusFactor = 0.82f
            innerFactor = 0.22f
        }
    }
    override fun onDraw(canvas: Canvas) {
        if (width == 0 || !this.isConfigured) {
            return
        } else {
            val dimen = min(this.height, this.width)
            this.adjustToSquare()
            // Computed once: for a 300-pixel side in 24-hour mode, the centre is (150,150) and the
            // radius is 150 * 0.85 = 127 after truncation.
            if (!this.centersComputed) {
                val half = dimen / 2
                centerX = half
                centerY = half
                radius = (min(half, half) * radiusFactor).toInt()
                centersComputed = true
            }

            paint.color = circleColor
            canvas.drawCircle(centerX.toFloat(), centerY.toFloat(), radius.toFloat(), paint)
            paint.color = accentColor
            canvas.drawCircle(centerX.toFloat(), centerY.toFloat(), 8f, paint)
        }
    }

    companion object {}
}
