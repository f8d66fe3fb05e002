/*
 * Turns each data update into a compound-button bind. The incoming value is cast to view data. The
 * button's live-data tag, when present, overrides the record id and listener given at
 * construction.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import android.widget.CompoundButton
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.navigation.data.ZPlatformUILiveData
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

/** Binds [button] through [CompoundButtonBinder.bindCompoundButton], preferring the record id and listener carried by the button's tag. */
internal class CheckBoxDataAction(
    private val button: CompoundButton,
    private val key: String?,
    private val item: ZPlatformUIProto.ZPItem,
    private val holder: ZPlatformComponentListener?,
) : (Any?) -> Unit {
    override fun invoke(data: Any?) {
        // A null update still restyles the button but leaves its checked state untouched. A
        // non-null value of another type makes this cast throw.
        val viewData = data as ZPlatformViewData?
        val liveData = button.tag as? ZPlatformUILiveData
        // Any tag that is not a ZPlatformUILiveData, or no tag, falls back to key.
        val recordId = liveData?.recordId ?: key
        val itemKey = item.key
        val effectiveListener = liveData?.componentListener ?: holder
        CompoundButtonBinder.bindCompoundButton(button, viewData, recordId, itemKey, effectiveListener, item)
    }
}
