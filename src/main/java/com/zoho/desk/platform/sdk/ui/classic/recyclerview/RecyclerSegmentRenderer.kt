/*
 * Builds a fresh RecyclerView in a parent view group with the given adapter and layout manager,
 * sizes it from one segment, and pads and spaces it from another segment's list inset and item
 * margins. The view is added to the parent only once it is styled, and the callback receives it
 * last.
 */
package com.zoho.desk.platform.sdk.ui.classic.recyclerview

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPScreen
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPSegment
import com.zoho.desk.platform.sdk.ui.classic.ClassicViewUtils
import com.zoho.desk.platform.sdk.ui.classic.Padding
import com.zoho.desk.platform.sdk.ui.classic.recyclerview.adapter.PatternListAdapter
import com.zoho.desk.platform.sdk.ui.util.disableTouch
import com.zoho.desk.platform.sdk.ui.util.toPx

fun ViewGroup.renderRecycler(
    segmentData: ZPSegment?,
    decorationsData: ZPSegment?,
    dataAdapter: PatternListAdapter,
    layoutManager: RecyclerView.LayoutManager,
    onLayoutRendered: (RecyclerView) -> Unit,
    zpScreen: ZPScreen
) {
    // Views from an earlier render are dropped, so a repeat call replaces the list instead of
    // stacking a second one.
    removeAllViews()
    val nestedRecycler = RecyclerView(context).apply {
        // The id is a hash of the screen's rUid plus a fixed suffix, so rendering the same screen
        // again gives the same id.
        id = (zpScreen.rUid + "Z_PLATFORM_RECYCLER_VIEW").hashCode()
        // Without a size attribute the recycler fills its parent in both directions, since -1 is
        // MATCH_PARENT.
        layoutParams = segmentData?.segmentSizeAttribute?.let {
            ClassicViewUtils.buildLinearLayoutParams(this, it)
        } ?: LinearLayout.LayoutParams(-1, -1)
        this.layoutManager = layoutManager
        adapter = dataAdapter
        setOnTouchListener(::ignoreTouch)
    }
    decorationsData?.style?.listStyle?.listInset?.let { inset ->
        if (decorationsData.style.listStyle.hasListInset()) {
            // With clipping off, items scroll into the inset area instead of being cut at the
            // padding edge.
            nestedRecycler.clipToPadding = false
        }
        (inset.all.value.takeIf { inset.hasAll() }
            ?.let {
                // A set "all" value wins, so all = 4 puts 4 converted by toPx on every side;
                // otherwise left and right become start and end.
                Padding(
                    /* start */ it.toPx(nestedRecycler.context),
                    /* top */ it.toPx(nestedRecycler.context),
                    /* end */ it.toPx(nestedRecycler.context),
                    /* bottom */ it.toPx(nestedRecycler.context)
                )
            }
            ?: run {
                Padding(
                    /* start */ inset.left.toPx(nestedRecycler.context),
                    /* top */ inset.top.toPx(nestedRecycler.context),
                    /* end */ inset.right.toPx(nestedRecycler.context),
                    /* bottom */ inset.bottom.toPx(nestedRecycler.context)
                )
            }).let { padding ->
            ClassicViewUtils.applyPadding(nestedRecycler, padding)
        }
    }
    decorationsData?.segmentSizeAttribute?.let {
        ClassicViewUtils.applyItemMargins(nestedRecycler, it)
    }
    addView(nestedRecycler)
    onLayoutRendered(nestedRecycler)
}

/**
 * Hands the view to disableTouch and returns false, so the event is not consumed and still reaches
 * the recycler's own touch handling.
 */
private fun ignoreTouch(view: View, event: MotionEvent): Boolean {
    view.disableTouch()
    return false
}

// The list screen renders its recycler through this object.
object RecyclerSegmentRenderer {
    fun renderRecycler(parentWrapper: ViewGroup, wrapperSegment: ZPSegment?, listSegment: ZPSegment?, adapter: PatternListAdapter,
        layoutManager: RecyclerView.LayoutManager, scrollBinder: (RecyclerView) -> Unit, zPlatformScreen: ZPScreen) =
        parentWrapper.renderRecycler(wrapperSegment, listSegment, adapter, layoutManager, scrollBinder, zPlatformScreen)
}
