/*
 * Moves one view between an expanded and a collapsed position as a CoordinatorLayout scrolls. The
 * two-view constructor records tints and gradient backgrounds with corner radii of both end views.
 * setup() then reads the window locations and text sizes of those views and places the animated
 * view at the end that matches the current state. animate() passes the scroll range, the offset
 * and this behaviour to CollapseAnimationLambda and calls its update, which has lerp, lerpOrNull
 * and blendColor at hand. Unless target is set earlier, the animated view is the child from the
 * first onDependentViewChanged call.
 */
package com.zoho.desk.platform.sdk.ui.animation

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.ImageViewCompat

import com.zoho.desk.image.ZDGradientDrawable
import com.zoho.desk.platform.sdk.ui.classic.Padding
import com.zoho.desk.platform.sdk.ui.util.ColorRippleDrawable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class ZPlatformCollapsingBehaviour : CoordinatorLayout.Behavior<View> {

    constructor()

    constructor(context: Context, attributeSet: AttributeSet) : this()

    /**
     * Only this constructor sets the two end views; with the other constructors setup() returns at
     * once. Property initializers run before this body, so the values set here are not reset to
     * their defaults.
     */
    constructor(expandedView : View, collapsedView : View) : this(){
        // Kept so setup can read where both ends of the animation are on screen.
        this.expandedView = expandedView
        this.collapsedView = collapsedView
        // Tint is the default colour of the image tint list, or 0 when the view is not an
        // ImageView or has no tint list.
        this.collapsedTint = (collapsedView as? ImageView)?.let { ImageViewCompat.getImageTintList(it)?.defaultColor } ?: 0
        this.expandedTint = (expandedView as? ImageView)?.let {  ImageViewCompat.getImageTintList(it)?.defaultColor } ?: 0

        // The gradient comes from the background itself or else from the base drawable of a
        // ColorRippleDrawable; if neither matches, the drawable stays null and the radius fields
        // keep their defaults.
        this.collapsedDrawable = ( collapsedView.background as? ZDGradientDrawable)?.apply {
            collapsedCornerRadius = cornerRadius
            collapsedCornerRadii = CornerRadii.FACTORY.fromFloats(cornerRadii)
            // When a single radius is set but isZero reports the per-corner radii as zero, the
            // radii are rebuilt from that radius, e.g. radius 8f gives CornerRadii(8f).
            if (collapsedCornerRadius != 0f && collapsedCornerRadii?.isZero() == true) {
                collapsedCornerRadii = CornerRadii(collapsedCornerRadius)
            }
        } ?: ((collapsedView.background as? ColorRippleDrawable)?.baseDrawable as? ZDGradientDrawable)?.apply{
            collapsedCornerRadius = cornerRadius
            collapsedCornerRadii = CornerRadii.FACTORY.fromFloats(cornerRadii)
            if (collapsedCornerRadius != 0f && collapsedCornerRadii?.isZero() == true) {
                collapsedCornerRadii = CornerRadii(collapsedCornerRadius)
            }
        }
        // Same lookup for the expanded view; this is the drawable that applyState puts on the
        // animated view.
        this.backgroundDrawable = ( expandedView.background as? ZDGradientDrawable)?.apply {
            expandedCornerRadius = cornerRadius
            expandedCornerRadii = CornerRadii.FACTORY.fromFloats(cornerRadii)
            if (expandedCornerRadius != 0f && expandedCornerRadii?.isZero() == true) {
                expandedCornerRadii = CornerRadii(expandedCornerRadius)
            }
        } ?:( (expandedView.background as? ColorRippleDrawable)?.baseDrawable as? ZDGradientDrawable)?.apply{
            expandedCornerRadius = cornerRadius
            expandedCornerRadii = CornerRadii.FACTORY.fromFloats(cornerRadii)
            if (expandedCornerRadius != 0f && expandedCornerRadii?.isZero() == true) {
                expandedCornerRadii = CornerRadii(expandedCornerRadius)
            }
        }

    }
    /**
     * Coroutines started in this scope run on Dispatchers.Main, the thread that views must be
     * touched from.
     */
    val scope = CoroutineScope(Dispatchers.Main)

    var target : View? = null
    /**
     * Holds expanded (0) or collapsed (1) and starts collapsed; only the position pass for the
     * matching state moves the target.
     */
    var state = collapsed
    /**
     * Subtracted from the stored coordinates when the target is placed, e.g. collapsedX 40 with
     * offsetX 10 puts the target at x 30.
     */
    var offsetX = 0f
    var offsetY = 0f
    /**
     * Set by setup() so that the next collapsed pass subtracts topInset once; that pass then
     * clears it.
     */
    private var firstLayout = false
    private var topInset = 0

    private val expandedBounds = Padding()
    private val collapsedBounds = Padding()
    // The animation reads the bounds, the animated view and the scope under these names.
    val expandedRect get() = expandedBounds
    val collapsedRect get() = collapsedBounds
    var animatingView: View?
        get() = target
        set(value) { target = value }
    val coroutineScope get() = scope
    var expandedX = 0
    var collapsedX = 0
    var expandedY = 0
    var collapsedY = 0
    /**
     * Buffers reused by getLocationInWindow in setup(); the position passes copy them into the X
     * and Y fields.
     */
    private val expandedLocation = IntArray(2)
    private val collapsedLocation = IntArray(2)

    var expandedWidth = 0
    var expandedHeight = 0
    var collapsedWidth = 0
    var collapsedHeight = 0

    var collapsedTint = 0
    var expandedTint = 0

    var expandedMarginTop  = 0
    var collapsedMarginTop = 0

    private var collapsedDrawable : ZDGradientDrawable? = null
    private var backgroundDrawable : ZDGradientDrawable? = null

    var collapsedCornerRadius = 0f
    var expandedCornerRadius = 0f

    var collapsedCornerRadii: CornerRadii? = null
    var expandedCornerRadii: CornerRadii? = null

    var expandedScaleType: ImageView.ScaleType? = null
    var collapsedScaleType: ImageView.ScaleType? = null

    var expandedAlignment: Int = Gravity.CENTER_HORIZONTAL
    var collapsedAlignment: Int = Gravity.CENTER_HORIZONTAL

    var startScale = 0f
    var endScale = 0f

    var expandedX2 = 0
    var collapsedX2 = 0
    private var expandedView: View? = null
    private var collapsedView: View? = null

    /**
     * Reads where the expanded and the collapsed view are on screen, and their text sizes, then
     * places the animated view at the end that matches the current state.
     */
    fun setup() {
        val expanded = expandedView ?: return
        val collapsed = collapsedView ?: return
        expanded.getLocationInWindow(expandedLocation)
        collapsed.getLocationInWindow(collapsedLocation)
        expandedX2 = expandedLocation[0]
        collapsedX2 = collapsedLocation[0]
        // Text sizes in pixels become the scale endpoints, and an end that is not a TextView gives
        // 0f.
        startScale = (expanded as? TextView)?.textSize ?: 0f
        endScale = (collapsed as? TextView)?.textSize ?: 0f
        // Must be set before applyState so that the collapsed y on this pass has topInset taken
        // off.
        firstLayout = true
        applyState()
    }

    /** Moves the animated view to the point the scroll offset gives within the scroll range. */
    fun animate(scrollRange: Int, scrollOffset: Int) = CollapseAnimationLambda(scrollRange, scrollOffset, this).update()
    private var expandedY2 = 0

    // Interpolates from end (fraction 0) towards start (fraction 1)
    fun lerp(start: Float, end: Float, fraction: Float): Float {
        // e.g. start 10, end 20, fraction 0.25 gives 20 - 10 * 0.25 = 17.5.
        return end - ((end - start) * fraction)
    }

    fun lerp(start: Int, end: Int, fraction: Float): Float {
        return lerp(start.toFloat(), end.toFloat(), fraction)
    }

    /**
     * Returns the value and whether it depends on the fraction: equal inputs, including both null,
     * give start (or 0f) with false. Otherwise null counts as 0f, e.g. null and 12f at 0.5 give 6f
     * with true.
     */
    fun lerpOrNull(start: Float?, end: Float?, fraction: Float): Pair<Float, Boolean> {
        val (value, scaling) = when (start) {
            end -> (start ?: 0f) to false
            else -> lerp(start ?: 0f, end ?: 0f, fraction) to true
        }
        return value to scaling
    }


    /**
     * Refreshes expandedX and expandedY and moves the target, less the offsets, only while the
     * state is expanded.
     */
    private fun applyExpandedPosition() {
        expandedLocation.apply {
            expandedX = this[0]
            expandedY = this[1]
        }
        if (state == expanded) {
            if (target?.x != expandedX.toFloat()) {
                target?.x = (expandedX - offsetX)
            }
            if (target?.y != expandedY.toFloat()) {
                target?.y = (expandedY - offsetY)
            }

        }
    }

    private fun applyCollapsedPosition() {
        collapsedLocation.apply {
            collapsedX = this[0]
            // The first pass after setup shifts y by topInset. Later passes take a new y only
            // while the stored y is still 0 or below, so a y already found is kept.
            if (firstLayout) {
                collapsedY = this[1] - topInset
                firstLayout = false
            } else {
                if (collapsedY <= 0)
                    collapsedY = this[1]
            }
        }

        if (state == collapsed) {
            if (target?.x != collapsedX.toFloat()) {
                target?.x = (collapsedX - offsetX)
            }
            if (target?.y != collapsedY.toFloat()) {
                target?.y = (collapsedY - offsetY)
            }
        }
    }

    /**
     * Runs both passes so that both coordinate sets are current whichever state is active. It then
     * gives the target the expanded gradient, and TextView targets get end ellipsizing.
     */
    private fun applyState() {
        applyExpandedPosition()

        applyCollapsedPosition()

        target?.background = backgroundDrawable

        if (target is TextView) {
            (target as TextView).ellipsize = TextUtils.TruncateAt.END
        }
    }

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency : View): Boolean {
        // Every ViewGroup sibling counts as a dependency, so the callback below runs whenever one
        // of them moves or resizes.
        return dependency is ViewGroup
    }

    override fun onDependentViewChanged(
        parent: CoordinatorLayout,
        child: View,
        dependency: View
    ): Boolean {

        // Takes the child as target only once, so a target set earlier through target or
        // animatingView is kept; returning true reports that the child may have changed.
        if (target == null) {
            target = child
        }

        return true

    }

    /**
     * Interpolates each ARGB channel separately with lerp and truncates the result, so fraction 0
     * gives end and fraction 1 gives start. For example, red from 0 to 255 at 0.5 gives 127.5,
     * which becomes 127.
     */
    fun blendColor(start : Int, end : Int, fraction: Float) : Int {
        val startRed   = Color.red(start)
        val endRed     = Color.red(end)
        val startGreen = Color.green(start)
        val endGreen   = Color.green(end)
        val startBlue  = Color.blue(start)
        val endBlue    = Color.blue(end)
        val startAlpha = Color.alpha(start)
        val endAlpha   = Color.alpha(end)

        val red   = lerp(startRed, endRed, fraction)
        val green = lerp(startGreen, endGreen, fraction)
        val blue  = lerp(startBlue, endBlue, fraction)
        val alpha = lerp(startAlpha, endAlpha, fraction)

        return Color.argb(alpha.toInt(), red.toInt(), green.toInt(), blue.toInt())
    }

    companion object {
        /**
         * Values for state; any other value makes both position passes leave the target where it
         * is.
         */
        const val expanded    = 0
        const val collapsed   = 1
    }
}
