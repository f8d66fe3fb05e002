/*
 * Applies an item style to a toolbar's text view, acting as a function that takes a ZPItemStyle.
 * The toolbar, item, fragment and view data are fixed at construction; each call finds the view
 * and passes it to ViewStyles.applyTextItemStyle with the fragment's component listener.
 */
package com.zoho.desk.platform.sdk.ui.classic.screens

import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ViewStyles
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformScreenFragment

internal class ToolbarTextViewStyler(
    private val toolbar: Toolbar,
    private val item: ZPlatformUIProto.ZPItem,
    private val fragmentHelper: ZPlatformScreenFragment,
    private val viewData: ZPlatformViewData,
) : Function1<ZPlatformUIProto.ZPItemStyle, Unit> {

    /**
     * Nothing is styled when no TextView is a direct child.
     */
    override fun invoke(style: ZPlatformUIProto.ZPItemStyle) {
        // Styles the first TextView found among the toolbar's direct children
        toolbar.children.filterIsInstance<TextView>().firstOrNull()?.let { textView ->
            ViewStyles.applyTextItemStyle(textView, item, fragmentHelper.zPlatformComponentListener, style, viewData)
        }
    }
}
