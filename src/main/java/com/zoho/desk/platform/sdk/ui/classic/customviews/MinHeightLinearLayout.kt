/*
 * Measures like a LinearLayout, then, when minimumHeight is non-zero and the result is shorter,
 * measures again with an EXACTLY spec of that height, so content may grow past it but never below.
 */
package com.zoho.desk.platform.sdk.ui.classic.customviews

import android.content.Context
import android.view.View
import android.widget.LinearLayout

class MinHeightLinearLayout(context: Context): LinearLayout(context) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        if (minimumHeight != 0) {
            // A minimum height of -1 means the parent's measured height
            val height = if (minimumHeight == -1) (parent as View).measuredHeight else minimumHeight
            if (measuredHeight < height) super.onMeasure(
                widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            )
        }
    }
}
