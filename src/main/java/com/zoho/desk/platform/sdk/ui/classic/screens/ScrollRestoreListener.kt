/*
 * Applies a saved vertical scroll offset once the scroll view's first child has a height, then
 * removes itself and makes an INVISIBLE scroll view visible again.
 */
package com.zoho.desk.platform.sdk.ui.classic.screens

import android.view.View
import android.view.ViewTreeObserver
import com.zoho.desk.platform.sdk.ui.classic.customviews.PersistentScrollView
import com.zoho.desk.platform.sdk.ui.util.launchCoroutine

internal class ScrollRestoreListener(
    private val scrollView: PersistentScrollView,
    private val scrollY: Int,
    private val observer: ViewTreeObserver
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // A pass with no child or a zero height leaves the listener registered, so a later pass
        // retries.
        if ((scrollView.getChildAt(0)?.height ?: 0) > 0) {
            launchCoroutine {
                scrollView.scrollTo(0, scrollY)
                // Removing a listener through a dead observer throws, so the view's current
                // observer is used then.
                val treeObserver = if (observer.isAlive) {
                    observer
                } else {
                    scrollView.viewTreeObserver
                }
                treeObserver.removeOnGlobalLayoutListener(this@ScrollRestoreListener)
                if (scrollView.visibility == View.INVISIBLE) {
                    scrollView.visibility = View.VISIBLE
                }
            }
        }
    }
}
