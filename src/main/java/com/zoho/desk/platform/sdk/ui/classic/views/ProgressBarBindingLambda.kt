/*
 * A function object that rebinds a progress bar on each data update through the shared
 * progress-bar binder.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import android.widget.ProgressBar
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

internal class ProgressBarBindingLambda(
    private val bar: ProgressBar,
    private val item: ZPlatformUIProto.ZPItem,
    private val context: ZPlatformComponentListener?
) : (ZPlatformViewData?) -> Unit {

    /**
     * Always passes isChild as true, so the bar takes the child path and its progress follows the
     * data.
     */
    override fun invoke(data: ZPlatformViewData?) = bindProgressBar(bar, data, item, context, true)
}
