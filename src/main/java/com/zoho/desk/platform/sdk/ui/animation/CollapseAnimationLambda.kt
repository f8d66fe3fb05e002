/*
 * Drives one frame of a collapsing-header animation: it turns a scroll offset into a fraction and
 * moves each of behaviour's paired expanded and collapsed settings toward it on behaviour.target.
 * The fraction, stored as y, feeds behaviour.lerp, lerpOrNull and blendColor, which give padding,
 * position, max lines, size, colours, text size, tint and corner radii. Each property is written
 * only when its two ends differ and the view's current value is different, so an unchanged frame
 * does no writes. Backgrounds that are not ZDGradientDrawable are swapped for a new one before
 * colour or radii are set.
 */
package com.zoho.desk.platform.sdk.ui.animation

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.util.TypedValue.COMPLEX_UNIT_PX
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.ImageViewCompat

import com.zoho.desk.image.ZDGradientDrawable
import com.zoho.desk.image.ZDImageView

import kotlin.math.ceil

/**
 * scrollRange and scrollOffset are one scroll reading; update must be called to apply it, and it
 * reads and writes behaviour's shared state and target.
 */
class CollapseAnimationLambda(val scrollRange: Int, val scrollOffset: Int, val behaviour: ZPlatformCollapsingBehaviour) {

    fun update() {
        // With scrollRange 200 and scrollOffset -50, y is 150 / 200 = 0.75 and yFraction is 0.25,
        // so an offset of 0 gives 0 and an offset of -scrollRange gives 1.
        var y = (scrollOffset + scrollRange).toFloat() / scrollRange
        val yFraction = (1 - y).toFloat()
        // State codes: 0 when the fraction is 1, 1 when it is 0, 2 in between
        if (yFraction == 1f) {
            behaviour.state = 0
        } else if (yFraction == 0f) {
            behaviour.state = 1
        } else {
            behaviour.state = 2
        }

        y = yFraction
        // Scale type flips once, at the halfway point, rather than blending.
        if (y < 0.5f) {
            behaviour.collapsedScaleType?.let { (behaviour.target as? ZDImageView)?.imageView?.scaleType = it }
        } else {
            behaviour.expandedScaleType?.let { (behaviour.target as? ZDImageView)?.imageView?.scaleType = it }
        }
        val expandedRect = behaviour.expandedRect
        val collapsedRect = behaviour.collapsedRect
        // Padding is interpolated only when the two rects differ.
        if (expandedRect != collapsedRect) {
            val t = behaviour.lerp(expandedRect.top, collapsedRect.top, y).toInt()
            val s = behaviour.lerp(expandedRect.start, collapsedRect.start, y).toInt()
            val bottom = behaviour.lerp(expandedRect.bottom, collapsedRect.bottom, y).toInt()
            val end = behaviour.lerp(expandedRect.end, collapsedRect.end, y).toInt()
            // Comparing all four paddings first avoids a setPaddingRelative call, and the relayout
            // it requests, on frames where nothing moved.
            if (behaviour.target == null || (behaviour.target?.paddingTop != t || behaviour.target?.paddingStart != s || behaviour.target?.paddingBottom != bottom || behaviour.target?.paddingEnd != end)) {
                behaviour.target?.setPaddingRelative(s, t, end, bottom)
            }
        }

        val x1 = behaviour.collapsedX2
        val x2 = behaviour.expandedX2
        if (x1 != x2 || behaviour.collapsedY != behaviour.expandedY) {
            // Position runs from expandedX2 and expandedY toward collapsedX2 and collapsedY, less
            // the offsets.
            val x = behaviour.lerp(x2, x1, y) - behaviour.offsetX
            val targetY = behaviour.lerp(behaviour.expandedY, behaviour.collapsedY, y) - behaviour.offsetY

            // A computed position of exactly (0, 0) is never written.
            if (x != 0f || targetY != 0f) {
                if (behaviour.target?.x != x) behaviour.target?.x = x
                if (behaviour.target?.y != targetY) behaviour.target?.y = targetY
            }
        }

        val startLines = behaviour.expandedAlignment
        val endLines = behaviour.collapsedAlignment
        if (startLines != endLines) {
            val maxLines = behaviour.lerp(startLines, endLines, y)
            // A line only counts once at least three quarters of it is reached
            val temp = maxLines % 1
            // For 2.5 the part 0.5 is under 0.75, so t is 1.75 and ceil gives 2; for 2.8, t stays
            // 2.8 and ceil gives 3; whole values such as 3.0 stay 3.
            val t = if (temp == 0f) maxLines else if (temp < 0.75f) maxLines - 0.75f else maxLines
            if ((behaviour.target as? TextView)?.maxLines != ceil(t).toInt()) (behaviour.target as? TextView)?.maxLines =
                ceil(t).toInt()
        }
        if (behaviour.expandedWidth != behaviour.expandedHeight || behaviour.collapsedWidth != behaviour.collapsedHeight) {
            val width = behaviour.lerp(behaviour.expandedWidth, behaviour.expandedHeight, y).toInt()
            val height = behaviour.lerp(behaviour.collapsedWidth, behaviour.collapsedHeight, y).toInt()
            // Tracks whether either dimension changed; a zero width or height is never applied.
            var putProperties = false
            val layoutParams = behaviour.target?.layoutParams
            if (width != 0 && (layoutParams == null || (layoutParams != null && width != layoutParams.width))) {
                layoutParams?.width = width
                putProperties = true
            }
            if (height != 0 && (layoutParams == null || (layoutParams != null && height != layoutParams.height))) {
                layoutParams?.height = height
                putProperties = true
            }
            // Assigning new CoordinatorLayout.LayoutParams triggers a relayout; a zero dimension
            // falls back to the old params' value.
            if (putProperties) {
                behaviour.target?.layoutParams = CoordinatorLayout.LayoutParams(
                    if (width != 0) width else layoutParams?.width ?: width,
                    if (height != 0) height else layoutParams?.height ?: height
                )
            }
        }
        // Text colour is blended from expandedX to collapsedX only for TextView targets.
        if (behaviour.collapsedX != behaviour.expandedX && behaviour.target is TextView) {
            val intColor = behaviour.blendColor(behaviour.expandedX, behaviour.collapsedX, y)
            val v = (behaviour.target as? TextView)
            if (v?.currentTextColor != intColor) v?.setTextColor(intColor)
        }
        val startTextSize = behaviour.startScale
        val endTextSize = behaviour.endScale
        if (startTextSize != endTextSize) {
            val value = behaviour.lerp(startTextSize, endTextSize, y)
            val v = (behaviour.target as? TextView)
            // textSize is in pixels, so it is compared with the interpolated value and set with
            // COMPLEX_UNIT_PX.
            if (v?.textSize != value) v?.setTextSize(COMPLEX_UNIT_PX, value)
        }

        val bgTopColor = behaviour.expandedMarginTop
        val bgBottomColor = behaviour.collapsedMarginTop
        if (bgTopColor != bgBottomColor) {
            val intColor = behaviour.blendColor(bgTopColor, bgBottomColor, y)
            val drawable = behaviour.target?.background
            // An existing ZDGradientDrawable is recoloured in place; any other background is
            // replaced.
            if (drawable is ZDGradientDrawable) {
                if (drawable.bgColor != intColor) drawable.setColor(intColor)
            } else {
                behaviour.target?.background = ZDGradientDrawable().apply {
                    if (bgColor != intColor) setColor(intColor)
                }
            }
        }
        val state1 = behaviour.collapsedTint
        val state2 = behaviour.expandedTint

        if (state1 != state2) run {

            // A zero on either end skips the tint entirely.
            if (state1 != 0 && state2 != 0) {

                val color = behaviour.blendColor(state1, state2, y)
                with(behaviour.target) {
                    when (this) {
                        is ImageView -> {
                            // Both a colour filter and a tint list are applied, in SRC_IN mode and
                            // as a single-colour list.
                            setColorFilter(color, PorterDuff.Mode.SRC_IN)
                            ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(color))
                        }

                        else -> {}
                    }
                }
            }
            Unit
        }

        val cornerRadius1 = behaviour.collapsedCornerRadius
        val cornerRadius2 = behaviour.expandedCornerRadius
        if (cornerRadius1 != cornerRadius2) {
            val cornerRadius = behaviour.lerp(cornerRadius1, cornerRadius2, y)
            val drawable = behaviour.target?.background
            var putProperties = false
            // Radii are compared as whole numbers, so sub-pixel changes do not count as a change.
            if (drawable is ZDGradientDrawable) {
                if (drawable.cornerRadius.toInt() != cornerRadius.toInt()) {
                    drawable.cornerRadius = cornerRadius
                    putProperties = true
                }
            } else {
                behaviour.target?.background = ZDGradientDrawable().apply {
                    if (this.cornerRadius.toInt() != cornerRadius.toInt()) {
                        this.cornerRadius = cornerRadius
                        putProperties = true
                    }
                }
            }
            // ZDImageView targets also crop their image to the same radius.
            if (putProperties) {
                val background = behaviour.target?.background
                (background as? ZDGradientDrawable)?.cornerRadius = cornerRadius
                (behaviour.target as? ZDImageView)?.cropCornerRadius(cornerRadius)
            }

        }
        run {
            if (behaviour.collapsedCornerRadii != behaviour.expandedCornerRadii) {
                val radii1 = behaviour.collapsedCornerRadii
                val radii2 = behaviour.expandedCornerRadii
                val bottomLeft = behaviour.lerpOrNull(radii1?.bottomLeft, radii2?.bottomLeft, y)
                val bottomRight = behaviour.lerpOrNull(radii1?.bottomRight, radii2?.bottomRight, y)
                val topLeft = behaviour.lerpOrNull(radii1?.topLeft, radii2?.topLeft, y)
                val topRight = behaviour.lerpOrNull(radii1?.topRight, radii2?.topRight, y)
                // The second value of each lerpOrNull pair says whether that corner gives a value;
                // radii are set if any one does.
                if (bottomLeft.second || bottomRight.second || topLeft.second || topRight.second) {
                    val drawable = behaviour.target?.background
                    if (drawable is ZDGradientDrawable) {
                        // Each corner's radius is repeated as an x/y pair in top-left, top-right,
                        // bottom-right, bottom-left order, the eight-value layout fromFloats reads
                        // back.
                        drawable.setCornerRadii(
                            floatArrayOf(
                                topLeft.first,
                                topLeft.first, topRight.first, topRight.first, bottomRight.first, bottomRight.first, bottomLeft.first, bottomLeft.first
                            )
                        )
                    } else {
                        behaviour.target?.background = ZDGradientDrawable().apply {
                            setCornerRadii(
                                floatArrayOf(
                                    topLeft.first,
                                    topLeft.first, topRight.first, topRight.first, bottomRight.first, bottomRight.first, bottomLeft.first, bottomLeft.first
                                )
                            )
                        }
                    }
                }
            }
            Unit
        }
        // An INVISIBLE target is shown once its first frame has been applied.
        if (behaviour.target?.visibility == View.INVISIBLE) {
            behaviour.target?.visibility = View.VISIBLE
        }
    }

}
