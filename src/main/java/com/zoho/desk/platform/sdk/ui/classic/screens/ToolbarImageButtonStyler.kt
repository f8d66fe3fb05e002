/*
 * Applies an item style to a toolbar's image button, acting as a function that takes a
 * ZPItemStyle. The toolbar, item, fragment and view data are fixed at construction; each call
 * finds the button and passes it to ViewStyles.applyImageStyle with the fragment's component
 * listener.
 */
package com.zoho.desk.platform.sdk.ui.classic.screens

import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ViewStyles
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformScreenFragment

internal class ToolbarImageButtonStyler(
    private val toolbar: Toolbar,
    private val item: ZPlatformUIProto.ZPItem,
    private val fragmentHelper: ZPlatformScreenFragment,
    private val viewData: ZPlatformViewData,
) : Function1<ZPlatformUIProto.ZPItemStyle, Unit> {

    /**
     * Nothing is styled when no ImageButton is a direct child.
     */
    override fun invoke(style: ZPlatformUIProto.ZPItemStyle) {
        // Styles the first ImageButton found among the toolbar's direct children
        toolbar.children.filterIsInstance<ImageButton>().firstOrNull()?.let { imageButton ->
            ViewStyles.applyImageStyle(imageButton, item, fragmentHelper.zPlatformComponentListener, style, viewData)
        }
    }
}
