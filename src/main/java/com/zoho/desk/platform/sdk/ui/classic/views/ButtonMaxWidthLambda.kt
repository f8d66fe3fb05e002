/*
 * A function object that caps the button's maximum width, e.g. 120.7 becomes 120.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import android.widget.Button

internal class ButtonMaxWidthLambda(
    private val button: Button
) : (Number) -> Unit {

    override fun invoke(it: Number) = button.setMaxWidth(it.toInt())
}
