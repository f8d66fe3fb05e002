/*
 * Reads and writes per-screen UI state in a Bundle, each piece under its own string key: the list
 * layout manager's scroll state, the bottom sheet state, whether the app bar is expanded, and the
 * list's load-more flag. The save and restore pairs only match if both sides use the same key
 * string.
 */
package com.zoho.desk.platform.sdk.ui.classic.screens

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.recyclerview.adapter.DataListAdapter
import com.zoho.desk.platform.sdk.ui.classic.recyclerview.adapter.PatternListAdapter
import com.zoho.desk.platform.sdk.ui.fragments.BottomSheetScreenFragment
import com.zoho.desk.platform.sdk.ui.util.getFloatValue

internal fun createLayoutManager(
    adapterData: PatternListAdapter.AdapterData,
    context: Context,
    bundle: Bundle?
): RecyclerView.LayoutManager {
    // Null when the bundle is null or has no saved state under this key.
    val parcelable = bundle?.getParcelable<Parcelable>("RECYCLER_VIEW_STATE")

    // A null listStyle or any layout type other than grid falls through to a linear list.
    return if (adapterData.listStyle?.layoutType == ZPlatformUIProto.ZPListStyle.ZPListLayoutType.grid) {
        // Falls back to one column when the value can't be read; toInt truncates, so 2.7 gives 2
        // columns.
        val numberOfGrid = adapterData.listStyle.gridColoumnCount.getFloatValue() ?: 1.0f
        GridLayoutManager(context, numberOfGrid.toInt()).apply {
            onRestoreInstanceState(parcelable)
        }
    } else {
        LinearLayoutManager(context).apply {
            onRestoreInstanceState(parcelable)
        }
    }
}

internal fun getBottomSheetState(fragment: BottomSheetScreenFragment): Int? {
    // The -1 default and the takeIf mean a missing key, a null viewState or a non-positive value
    // all return null without applying anything; only a positive state is pushed to the fragment
    // before being returned.
    return fragment.viewState?.getInt("Z_PLATFORM_BOTTOM_SHEET_STATE", -1)?.takeIf { it > 0 }?.also {
        fragment.applyBottomSheetState(it)
    }
}

internal fun restoreCollapseState(layout: AppBarLayout, bundle: Bundle?) {
    bundle?.apply {
        // Defaults to expanded when nothing was saved; the false argument applies it without
        // animation.
        layout.setExpanded(getBoolean("Z_PLATFORM_COLLAPSE_STATE", true), false)
    }
}

internal fun saveCollapseState(layout: AppBarLayout, bundle: Bundle?) {
    bundle?.apply {
        // Stored as expanded when the layout's height equals its bottom edge
        val state = layout.height - layout.bottom == 0
        // Since bottom equals top plus height, this is true only when top is 0: height 200 and
        // bottom 200 is expanded, while scrolled up by 80 gives bottom 120 and saves false.
        putBoolean("Z_PLATFORM_COLLAPSE_STATE", state)
    }
}

internal fun <H : Any, T : Any, F : Any> restoreLoadMoreState(adapter: DataListAdapter<H, T, F>, bundle: Bundle?) {
    bundle?.apply {
        // The containsKey check leaves hasMore unchanged when nothing was saved, so the false
        // default never overrides it.
        if (containsKey("Z_PLATFORM_LIST_LOAD_MORE")) {
            adapter.hasMore = getBoolean("Z_PLATFORM_LIST_LOAD_MORE", false)
        }
    }
}

// Callers reach the state helpers above through this object.
internal object ScreenStateUtils {
    /**
     * Fully qualified calls are needed because an unqualified name inside the object resolves to
     * the member itself and would recurse.
     */
    fun createLayoutManager(adapterData: PatternListAdapter.AdapterData, context: Context, viewState: Bundle?) =
        com.zoho.desk.platform.sdk.ui.classic.screens.createLayoutManager(adapterData, context, viewState)
    fun getBottomSheetState(fragment: BottomSheetScreenFragment) = com.zoho.desk.platform.sdk.ui.classic.screens.getBottomSheetState(fragment)
    fun restoreCollapseState(layout: AppBarLayout, bundle: Bundle?) = com.zoho.desk.platform.sdk.ui.classic.screens.restoreCollapseState(layout, bundle)
    fun saveCollapseState(layout: AppBarLayout, bundle: Bundle?) = com.zoho.desk.platform.sdk.ui.classic.screens.saveCollapseState(layout, bundle)
    fun <H : Any, T : Any, F : Any> restoreLoadMoreState(adapter: DataListAdapter<H, T, F>, viewState: Bundle?) =
        com.zoho.desk.platform.sdk.ui.classic.screens.restoreLoadMoreState(adapter, viewState)
}
