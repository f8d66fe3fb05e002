/*
 * A function object that rebinds a floating action button on each data update by calling the
 * shared FAB binder.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

internal class FabBindingLambda(
    private val fab: FloatingActionButton,
    private val item: ZPlatformUIProto.ZPItem,
    private val context: ZPlatformComponentListener?
) : (ZPlatformViewData?) -> Unit {

    /**
     * Nothing is cached between calls, so each update restyles the button and replaces its icon.
     */
    override fun invoke(data: ZPlatformViewData?) = bindFab(fab, data, item, context)
}
