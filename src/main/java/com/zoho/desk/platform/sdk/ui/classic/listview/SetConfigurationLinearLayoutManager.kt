/*
 * Linear layout manager, never reversed, that uses the optional item style's scroll settings to
 * turn scrolling off. A null style or a null scroll style leaves scrolling to the base manager.
 */
package com.zoho.desk.platform.sdk.ui.classic.listview

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItemStyle

internal class SetConfigurationLinearLayoutManager(orientation: Int, private val itemStyle: ZPItemStyle?, context: Context) :
    LinearLayoutManager(context, orientation, false) {

    /**
     * Both checks AND the flag with the base result, so an enabled flag never adds scrolling on
     * the non-orientation axis. Example: horizontal orientation with the flag true gives true here
     * and false vertically.
     */
    override fun canScrollHorizontally(): Boolean =
        itemStyle?.scrollStyle?.let { it.isScrollEnabled && super.canScrollHorizontally() }
            ?: super.canScrollHorizontally()

    override fun canScrollVertically(): Boolean =
        itemStyle?.scrollStyle?.let { it.isScrollEnabled && super.canScrollVertically() }
            ?: super.canScrollVertically()
}
