// Stands in for the UI platform's missing swipe row: a row whose main view slides aside to reveal the swipe actions behind it; written from its callers.
package com.zoho.desk.platform.sdk.ui.classic.recyclerview

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.customview.widget.ViewDragHelper
import kotlin.math.max
import kotlin.math.min

/**
 * The secondary view (the actions) lies under the main view. States, as the selection listeners
 * count them: 0 closed, 1 closing, 2 open, 3 opening, 4 dragging.
 */
internal class ItemSelection(context: Context) : ViewGroup(context) {

    fun interface SelectionCallback {
        fun onSelected(selectionState: Int)
    }

    var mMainView: View? = null
    var mSecondaryView: View? = null
    /** How many layout passes ran; callers request another until two ran. */
    var layoutPassCount = 0
        private set
    var isAborted = false
    var dragStateChangeListener: SelectionCallback? = null
    private var lockDrag = false
    private var state = 0

    val dragHelper: ViewDragHelper? = ViewDragHelper.create(this, 1f, object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int) = !lockDrag && child == mMainView

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int =
            max(-revealWidth(), min(0, left))

        override fun getViewHorizontalDragRange(child: View) = revealWidth()

        override fun onViewDragStateChanged(dragState: Int) {
            if (dragState == ViewDragHelper.STATE_DRAGGING) setState(4)
            if (dragState == ViewDragHelper.STATE_IDLE) setState(if ((mMainView?.left ?: 0) < 0) 2 else 0)
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            if (xvel < 0 || releasedChild.left < -revealWidth() / 2) open(true) else close(true)
        }
    })

    private fun revealWidth() = mSecondaryView?.width ?: 0

    private fun setState(newState: Int) {
        if (state != newState) {
            state = newState
            dragStateChangeListener?.onSelected(newState)
        }
    }

    fun setLockDrag(lock: Boolean) {
        lockDrag = lock
    }

    fun open(animate: Boolean) = moveMainTo(-revealWidth(), animate, 3, 2)

    fun close(animate: Boolean) = moveMainTo(0, animate, 1, 0)

    private fun moveMainTo(left: Int, animate: Boolean, movingState: Int, restState: Int) {
        val main = mMainView ?: return
        isAborted = false
        if (animate && dragHelper?.smoothSlideViewTo(main, left, main.top) == true) {
            setState(movingState)
            postInvalidateOnAnimation()
        } else {
            main.offsetLeftAndRight(left - main.left)
            setState(restState)
        }
    }

    override fun computeScroll() {
        if (dragHelper?.continueSettling(true) == true) postInvalidateOnAnimation()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        dragHelper?.shouldInterceptTouchEvent(ev) == true || super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper?.processTouchEvent(event)
        return dragHelper?.capturedView != null || super.onTouchEvent(event)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            height = max(height, child.measuredHeight)
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        layoutPassCount++
        val width = r - l
        mSecondaryView?.let { it.layout(width - it.measuredWidth, 0, width, b - t) }
        mMainView?.let {
            val left = if (state == 2) -revealWidth() else 0
            it.layout(left, 0, left + width, b - t)
        }
    }
}
