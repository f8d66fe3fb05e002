/*
 * A ripple in the given colour over baseDrawable as its content, with no mask layer.
 */
package com.zoho.desk.platform.sdk.ui.util

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable

internal class ColorRippleDrawable(color: ColorStateList, var baseDrawable: Drawable?, drawable: Drawable?) : RippleDrawable(color, baseDrawable, null)
