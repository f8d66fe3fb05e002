/*
 * Grid layout manager whose scrolling can be switched off by the item style's scroll settings.
 * When scrolling is enabled, or no scroll style is set, the base manager decides per axis.
 */
package com.zoho.desk.platform.sdk.ui.classic.listview

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItemStyle

internal class SetConfigurationGridLayoutManager(private val itemStyle: ZPItemStyle,context: Context,spanCount: Int) : GridLayoutManager(context, spanCount) {

    /**
     * Example: a vertical grid with isScrollEnabled false scrolls on neither axis; with it true,
     * it scrolls only vertically.
     */
    override fun canScrollHorizontally(): Boolean = this.itemStyle.scrollStyle?.let { it.isScrollEnabled && super.canScrollHorizontally() } ?: super.canScrollHorizontally()

    override fun canScrollVertically(): Boolean = this.itemStyle.scrollStyle?.let { it.isScrollEnabled && super.canScrollVertically() } ?: super.canScrollVertically()

}
