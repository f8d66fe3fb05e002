/*
 * Acts as a view-data callback for a progress bar. Each update, null data included, is passed with
 * the item and the listener to ProgressBarBinder.bindProgressBar.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import android.widget.ProgressBar
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

class ProgressBarDataListener(
    private val progressBar: ProgressBar,
    private val item: ZPItem,
    private val uiState: ZPlatformComponentListener?
) : (ZPlatformViewData?) -> Unit {
    override fun invoke(data: ZPlatformViewData?) {
        // false is always passed as the last argument, whatever the data holds.
        ProgressBarBinder.bindProgressBar(progressBar, data, item, uiState, false)
    }
}
