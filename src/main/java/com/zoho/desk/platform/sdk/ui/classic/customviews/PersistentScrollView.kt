/*
 * Scroll container that can hide the soft keyboard when it is touched and, on detach, saves its
 * vertical scroll offset into a caller-supplied Bundle under a caller-supplied key. The offset is
 * written only when that bundle is non-null.
 */
package com.zoho.desk.platform.sdk.ui.classic.customviews

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView
import com.zoho.desk.platform.sdk.ui.util.ColorUtils2

internal class PersistentScrollView(context: Context, internal var savedInstanceBundle: Bundle?, internal var key: String ) : NestedScrollView(context) {
    /** Inflated from the edit-list layout (z_platform_edit_list_scroll_view): keeps the layout's id. */
    constructor(context: Context, attrs: android.util.AttributeSet?) : this(context, null, "") {
        // Takes the android:id value from the layout attributes, or NO_ID when attrs is null or
        // has no id; bundle and key stay null and empty.
        id = attrs?.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", NO_ID) ?: NO_ID
    }
    internal var hideKeyBoard = false
        set(value) {
            field = value
            // Setting true installs a listener; setting false does not remove one installed
            // earlier.
            if (value) {
                setOnTouchListener { v, event ->
                    performClick()
                    // Down and move are still passed to onTouchEvent so scrolling works, then the
                    // keyboard is hidden and the event is consumed; other actions return false and
                    // fall through to normal handling.
                    if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
                        v.onTouchEvent(event)
                        ColorUtils2.setKeyboardVisible(this@PersistentScrollView,false)
                        true
                    } else
                        false
                }
            }
        }

    override fun onDetachedFromWindow() {
        this.savedInstanceBundle?.putInt(this.key, this.scrollY)
        super.onDetachedFromWindow()
    }
}
