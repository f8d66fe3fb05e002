/*
 * Styles a ViewGroup from an item and its view data. It offers both an extension function and a
 * plain function that takes the group as its first argument.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import android.view.ViewGroup
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ViewStyles
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

/**
 * Applies view data and item style to a view group.
 */
internal fun ViewGroup.bind(
    viewData: ZPlatformViewData?,
    item: ZPlatformUIProto.ZPItem,
    context: ZPlatformComponentListener?
) {
    // applyItemStyle hands the resolved style to this lambda, which applies it to this group as a
    // container style.
    ViewStyles.applyItemStyle(item, context, viewData) { style ->
        ViewStyles.applyContainerStyle(
            this, item, context, style, viewData
        )
    }
}

/**
 * Both functions compile to a static bind(ViewGroup, ...) with the same parameters. The JVM name
 * bindGroup keeps their signatures from clashing.
 */
@JvmName("bindGroup")
internal fun bind(group: ViewGroup, viewData: ZPlatformViewData?, item: ZPlatformUIProto.ZPItem, context: ZPlatformComponentListener?) =
    group.bind(viewData, item, context)
