/*
 * Rebuilds a view group's children as one tappable text label per swipe action of a segment, and
 * each label forwards its action to the given click handler.
 */
package com.zoho.desk.platform.sdk.ui.classic.recyclerview

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPAction
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPSegment
import com.zoho.desk.platform.sdk.ui.util.dpToPx
import java.util.Locale

fun ViewGroup.renderActions(
    segmentData: ZPSegment, onClick: (ZPAction) -> Unit
) {
    removeAllViews()
    // Only leftSwipe and rightSwipe actions become labels; a null actions list leaves the group
    // empty, because it was already cleared.
    val actions = segmentData.actionsList?.filter {
        it.uiActionType == ZPAction.ZPActionType.leftSwipe || it.uiActionType == ZPAction.ZPActionType.rightSwipe
    } ?: return
    val padding = 8F.dpToPx(context).toInt()
    for (action in actions) {
        val textView = TextView(context)
        // Labels show the action key in upper case for the device's default locale, with 8dp
        // padding on every side.
        textView.text = action.actionKey.uppercase(Locale.getDefault())
        textView.setPaddingRelative(padding, padding, padding, padding)
        textView.setOnClickListener { invokeActionClick(onClick, action, it) }
        addView(textView)
    }
}

private fun invokeActionClick(
    onClick: (ZPAction) -> Unit,
    action: ZPAction,
    view: View
) {
    onClick(action)
}

// The list adapter renders swipe actions through this object.
object SegmentActionsRenderer {
    fun renderActions(group: ViewGroup, segmentData: ZPSegment, onClick: (ZPAction) -> Unit) = group.renderActions(segmentData, onClick)
}
