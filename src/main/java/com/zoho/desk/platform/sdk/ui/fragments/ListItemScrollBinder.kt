/*
 * Runs once a list's RecyclerView exists: stores it on the fragment, sorts the segment's animated
 * items into fade-in and fade-out key lists for a scroll listener, and tints the edge effect.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.data.UiDataStore
import com.zoho.desk.platform.sdk.ui.classic.ClassicViewUtils
import com.zoho.desk.platform.sdk.ui.classic.FabScrollListener
import com.zoho.desk.platform.sdk.ui.classic.ViewStyles

/**
 * Stores the list's RecyclerView, registers a scroll listener that fades the
 * segment's animated items in and out, and applies the segment's tint color.
 */
class ListItemScrollBinder(private val listItemComponent: ClassicScreenFragment) :
    Function1<RecyclerView, Unit> {
    override fun invoke(recyclerView: RecyclerView) {
        listItemComponent.recyclerView = recyclerView

        val storage: UiDataStore? =
            listItemComponent.zPlatformAppData.uiDataStore
        val segment = listItemComponent.listItemSegment
        val lifecycleOwner = listItemComponent.rootContainer

        val fadeInKeys = arrayListOf<String>()
        val fadeOutKeys = arrayListOf<String>()

        // A null animation list leaves both key lists empty, yet the scroll listener is still
        // added.
        segment.segmentAnimationList?.forEach {
            val fadeInAnimations =
                ClassicViewUtils.filterAnimations(
                    it,
                    storage,
                    ZPlatformUIProto.ZPAnimation.ZPAnimationType.fadeIn
                )
            // An item with both fade-in and fade-out animations lands in both lists; one with
            // neither lands in none.
            if (fadeInAnimations.isNotEmpty()) {
                fadeInKeys.add(it.key)
            }

            val fadeOutAnimations =
                ClassicViewUtils.filterAnimations(
                    it,
                    storage,
                    ZPlatformUIProto.ZPAnimation.ZPAnimationType.fadeOut
                )
            if (fadeOutAnimations.isNotEmpty()) {
                fadeOutKeys.add(it.key)
            }
        }

        // Each call adds another listener, so invoking this twice on the same RecyclerView
        // registers two.
        recyclerView.addOnScrollListener(
            FabScrollListener(
                fadeOutKeys,
                fadeInKeys,
                lifecycleOwner
            )
        )

        // A null tint color id is passed on as it is.
        ViewStyles.setEdgeEffectColor(
            recyclerView,
            listItemComponent.listItemSegment.style?.tintColorId,
            listItemComponent.zPlatformComponentListener.zPlatformThemeData
        )
    }
}
