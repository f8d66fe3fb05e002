package com.zoho.desk.platform.sdk.ui.util

import android.view.ViewTreeObserver

internal object GlobalLayoutHelper {

    /**
     * Invokes [callback] on every global layout of the view tree.
     *
     * @param viewTreeObserver The observer to which the listener should be attached.
     * @param callback The operation to invoke on layout.
     * @return A lambda that, when called, removes the listener if the ViewTreeObserver is still alive.
     */
    fun addGlobalLayoutCallback(
        viewTreeObserver: ViewTreeObserver,
        callback: () -> Unit,
    ): () -> Unit {
        // The listener stays registered until the returned lambda is called, so callback runs on
        // every layout pass.
        val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                callback()
            }
        }
        viewTreeObserver.addOnGlobalLayoutListener(listener)
        return {
            // Removing from a dead observer throws.
            if (viewTreeObserver.isAlive) {
                viewTreeObserver.removeOnGlobalLayoutListener(listener)
            }
        }
    }
}
