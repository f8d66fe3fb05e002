/*
 * Supplies RecyclerView overscroll edge effects that all use one fixed color, creating a new
 * EdgeEffect for each requested direction.
 */
package com.zoho.desk.platform.sdk.ui.classic

import android.widget.EdgeEffect

import androidx.recyclerview.widget.RecyclerView

internal class ColorEdgeEffectFactory(private val color: Int) : RecyclerView.EdgeEffectFactory() {
    override fun createEdgeEffect(view: RecyclerView, direction: Int): EdgeEffect =
        EdgeEffect(view.context).apply { setColor(color) }
}
