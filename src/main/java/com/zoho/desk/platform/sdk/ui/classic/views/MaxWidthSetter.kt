/*
 * Function object that applies an integer as a TextView's maximum width in pixels.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import android.widget.TextView

class MaxWidthSetter(private val textView: TextView) : (Int) -> Unit {
    override fun invoke(value: Int) {
        textView.maxWidth = value
    }

}
