/*
 * Attaches a page RecyclerView to a bottom sheet screen: it stores the view on the screen, sets
 * its height from the detent state, then tints its edge effect with the list segment's tint color.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ViewStyles

class RecyclerLayoutUpdater(
    private val screen: BottomSheetScreenFragment
) : (RecyclerView) -> Unit {
    override fun invoke(pageRecyclerView: RecyclerView) {
        screen.recyclerView = pageRecyclerView

        // The full and halfExpandable detents fill the parent; any other state wraps its content.
        val recyclerViewHeight = if (screen.zpScreen.configuration.detentState == ZPlatformUIProto.ZPScreen.ZPScreenConfiguration.ZPDetentState.full || screen.zpScreen.configuration.detentState == ZPlatformUIProto.ZPScreen.ZPScreenConfiguration.ZPDetentState.halfExpandable) {
            ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            ViewGroup.LayoutParams.WRAP_CONTENT
        }

        // Nothing is set when the view has no layout params yet.
        screen.recyclerView?.layoutParams?.height = recyclerViewHeight

        ViewStyles.setEdgeEffectColor(
            pageRecyclerView,
            screen.listItemSegment?.style?.tintColorId,
            screen.zPlatformComponentListener.zPlatformThemeData
        )
    }
}
