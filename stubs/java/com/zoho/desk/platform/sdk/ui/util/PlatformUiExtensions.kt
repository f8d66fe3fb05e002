// Stands in for the help-desk UI platform's missing ui.util helpers (size, number, fragment and thread helpers), written from their callers.
package com.zoho.desk.platform.sdk.ui.util

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import com.zoho.desk.image.ZDGradientDrawable
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformScreenFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Sizes in the definitions are dp numbers written as text; these give pixels.
internal fun String?.toFloatSafe(): Float? = this?.trim()?.toFloatOrNull()
internal fun parseFloat(value: Float?): Float? = value
internal fun String?.getFloatValue(): Float? = toFloatSafe()
internal fun Float.toDp(context: Context): Float = dpToPx(context)
internal fun String?.toDpFloat(context: Context): Float = (toFloatSafe() ?: 0f).dpToPx(context)
internal fun Float.toPixels(context: Context): Float = dpToPx(context)
internal fun Float.toPixelsAsInt(context: Context): Int = toPixels(context).toInt()
internal fun Float.toPx(context: Context): Int = toPixelsAsInt(context)
internal fun ZPlatformUIProto.ZPSize.toPx(context: Context): Int = value.toPixelsAsInt(context)
internal fun Float.dpToPxFloat(context: Context): Float = dpToPx(context)
/** Without a context, the display metrics of the system. */
internal fun Float.dpToPx(): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics)
/** A positive value is a layout weight; none (0) leaves a stretched size filling its parent. */
internal fun Float.toLayoutWeight(): Float? = takeIf { it > 0f }
internal fun Number?.toIntSafe(): Int? = this?.toInt()?.takeIf { it != 0 }
internal fun Int?.toColorIdOrNull(): Int? = this?.takeIf { it != 0 }
internal fun String?.toColorIdOrNull(): Int? = toFloatSafe()?.toInt()
internal fun Int.takeIfPositive(): Int? = takeIf { it > 0 }
internal fun Int.validOrNull(): Int? = takeIf { it > 0 }
internal fun Int?.orDefault(): Int = this ?: -1
internal fun Boolean?.isTrue(): Boolean = this == true
internal fun String?.takeIfValid(): String? = this?.takeIf { it.isNotEmpty() }
internal fun <T> Iterable<T>.containsAny(predicate: (T) -> Boolean): Boolean = any(predicate)
internal fun <T> hasAny(items: Iterable<T>?, predicate: (T) -> Boolean): Boolean = items?.any(predicate) == true
internal fun ZDGradientDrawable?.updateGradient(block: (ZDGradientDrawable) -> Unit): ZDGradientDrawable = apply { block(this) }

internal fun ZPlatformComponentListener.getBundle(): Bundle? = savedViewState
internal fun FragmentManager.findTopScreenFragment(): ZPlatformScreenFragment? = getTopAppFragment()
internal fun FragmentManager.currentScreenFragment(): ZPlatformScreenFragment? = getTopAppFragment() ?: getAppFragments().lastOrNull()
/** The screen fragments of this manager and of every child manager below them. */
internal fun FragmentManager.nestedFragmentManagerFragments(): List<ZPlatformScreenFragment> =
    getAppFragments().flatMap { listOf(it) + it.childFragmentManager.nestedFragmentManagerFragments() }

internal fun View.toToolbar(condition: () -> Boolean): Toolbar? = (this as? Toolbar).hideIf(condition)
/** Takes the view's touch listener off: as its caller (a list's first-touch listener) says, the events go on to the view's own handling. */
internal fun View.disableTouch() = setOnTouchListener(null)
internal fun View.updateFocus(hasFocus: Boolean) {
    if (hasFocus) requestFocus() else clearFocus()
}

internal fun postOnMainThread(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}
internal fun launchCoroutine(block: suspend CoroutineScope.() -> Unit) = launchOnMain(block)
internal fun launch(block: suspend (CoroutineScope) -> Unit) {
    CoroutineScope(Dispatchers.Main).launch { block(this) }
}
internal fun runDelayedInBackground(delayMillis: Long, block: suspend CoroutineScope.() -> Unit) {
    CoroutineScope(Dispatchers.Default).launch {
        delay(delayMillis)
        block()
    }
}
