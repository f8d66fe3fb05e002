/*
 * Small view, size, null-mapping and coroutine helpers for the UI layer. They are written as
 * extensions and offered again through ColorUtils2, with the receiver as the first argument. Size
 * helpers scale density-independent pixels by the display density. The toNonZero, toPositive and
 * nonEmpty helpers turn unusable values into null, so callers can chain ?: defaults. Keyboard
 * helpers go through InputMethodManager.
 */
package com.zoho.desk.platform.sdk.ui.util

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.google.android.material.appbar.AppBarLayout
import com.zoho.desk.image.ZDGradientDrawable
import com.zoho.desk.image.orZero as imageOrZero
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformScreenFragment
import com.zoho.desk.platform.sdk.view.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The condition runs only for a non-null view, and a false result leaves visibility unchanged.
 */
internal fun <T : View> T?.hideIf(condition: () -> Boolean) = apply {
    if (this != null && condition()) {
        visibility = View.GONE
    }
}

internal val View.appBarLayout
    get() = findViewById<AppBarLayout>(R.id.z_platform_appbar_layout)

/**
 * Looks up the newest back-stack entry's name as a fragment tag. An empty back stack, or a
 * fragment that is not a screen, gives null.
 */
internal fun androidx.fragment.app.FragmentManager.getTopAppFragment() =  if (backStackEntryCount > 0) findFragmentByTag(getBackStackEntryAt(backStackEntryCount - 1).name) as? ZPlatformScreenFragment else null

internal fun androidx.fragment.app.FragmentManager.getAppFragments(): List<ZPlatformScreenFragment> = fragments.filterIsInstance<ZPlatformScreenFragment>()

/**
 * Null when there is no callback, when the callback returns null, or when the bundle lacks the
 * view-state key.
 */
internal val ZPlatformComponentListener.savedViewState
    get() = this.getSavedInstanceState?.invoke()?.getBundle("Z_PLATFORM_VIEW_STATE")

/**
 * A null receiver gets a new drawable, so the result is never null.
 */
fun ZDGradientDrawable?.apply(block: ZDGradientDrawable.() -> Unit): ZDGradientDrawable {
    val drawable = this ?: ZDGradientDrawable()
    drawable.block()
    return drawable
}

fun Float.toNonZeroFloat() = if (this == 0f) null else this
fun Float.dpToPxInt(context: Context) = toInt().numberToDp(context).toInt()
infix fun <T : Number> T.numberToDp(context: Context): T = this.toFloat().dpToPx(context) as T
/**
 * For example, 16f at density 2.0 gives 32f, and the result is not rounded.
 */
fun Float.dpToPx(context: Context) = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    this,
    context.resources.displayMetrics
)

/**
 * Negative values pass through, unlike with toPositiveInt.
 */
fun Int?.toNonZeroInt() = if (this == 0) null else this

/**
 * Zero, negative values and NaN all give null.
 */
fun Float.toPositiveFloat() = if (this > 0) this else null
fun Int?.toPositiveInt() = if (this == null || this <= 0) null else this

fun String?.nonEmptyOrNull() = if (this?.isNotEmpty() == true) this else null

val Boolean?.orFalse
    get() = this ?: false

infix fun <T> Iterable<T>.containsAnyOf(predicate: (T) -> Boolean) = any(predicate)


inline fun <reified T : Number> T?.orZero(): T = imageOrZero()


/**
 * Returns whether the input method manager accepted the request to hide the keyboard for this
 * view's window.
 */
fun View.hideKeyboard(clearFocus: Boolean = true): Boolean {
    if (clearFocus) clearFocus()
    return (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
        windowToken,
        0
    )
}

fun View.showKeyboard() {
    requestFocus()
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
        this,
        0
    )
}

/**
 * Each call creates a new scope with no parent, so the block is not cancelled along with any
 * screen.
 */
fun launchOnMain(block: suspend CoroutineScope.() -> Unit) {
    CoroutineScope(Dispatchers.Main).launch { block() }
}

// Callers reach the helpers above through this object, with the receiver first.
internal object ColorUtils2 {
    fun <T> anyMatches(items: Iterable<T>, predicate: (T) -> Boolean) = items containsAnyOf predicate
    fun <T : View> createToolbar(toolbar: T?, condition: () -> Boolean) = toolbar.hideIf(condition)
    /**
     * Same as createToolbar: it hides the view when the condition holds.
     */
    fun <T : View> findToolbar(toolbar: T?, condition: () -> Boolean) = toolbar.hideIf(condition)
    fun findAppBarLayout(view: View): AppBarLayout? = view.appBarLayout
    fun getScreenFragments(manager: androidx.fragment.app.FragmentManager) = manager.getAppFragments()
    fun getTopScreenFragment(manager: androidx.fragment.app.FragmentManager) = manager.getTopAppFragment()
    fun dpToPx(value: Number, context: Context) = value.toFloat().dpToPx(context)
    fun sizeToPx(value: Float, context: Context) = value.dpToPxInt(context)
    fun hideKeyboard(view: View) = view.hideKeyboard()
    fun showKeyboard(view: View) = view.showKeyboard()
    /**
     * Hiding also clears focus, through hideKeyboard's default argument.
     */
    fun setKeyboardVisible(view: View, visible: Boolean) {
        if (visible) view.showKeyboard() else view.hideKeyboard()
    }
    /** A data colour of 0 means none. */
    fun resolveDataColor(color: Int?) = color.toNonZeroInt()
    /**
     * A value of 0, which is fully transparent black in ARGB, is also treated as no colour.
     */
    fun normalizeColor(color: Int?) = color.toNonZeroInt()
    fun resolveColor(color: Int?) = color.toNonZeroInt()
}
