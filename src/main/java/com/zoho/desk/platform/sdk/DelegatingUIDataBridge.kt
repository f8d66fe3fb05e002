/*
 * Implements the UI data bridge by forwarding to a bridge built from the app's profile data, and
 * turns the raw UI definition into a parsed app. fetchUIResponse tries the delegate's sources in a
 * fixed order until one accepts. Whatever arrives goes through dispatchApp, which hands onSuccess
 * the parsed app and the text-copy setting, or calls onFail.
 */
package com.zoho.desk.platform.sdk

import android.graphics.Typeface
import com.zoho.desk.platform.binder.core.ZPlatformUIDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformThemeColorPalette
import com.zoho.desk.platform.proto.ZPlatformProtoUtil
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import com.zoho.desk.platform.sdk.data.DataHolder
import java.io.InputStream

class DelegatingUIDataBridge(appData: DataHolder) : ZPlatformUIDataBridge {

    /**
     * Resolved once at construction; null when there is no profile data, and then every call below
     * returns null, false or onFail.
     */
    private var delegate = appData.getProfileData()?.createUIBridge()

    override fun getThemeColorPalette(isDarkMode: Boolean): ZPlatformThemeColorPalette? {
        return delegate?.getThemeColorPalette(isDarkMode)
    }

    override fun getFont(fontWeight: ZPlatformUIProtoConstants.ZPFontWeightType): Typeface? {
        return delegate?.getFont(fontWeight)
    }

    override fun getUIResponseStream(
        onSuccess: (InputStream) -> Unit,
        onFail: () -> Unit,
    ) {
        // With no delegate, failure is reported straight through onFail.
        delegate?.getUIResponseStream(onSuccess, onFail) ?: onFail()
    }

    fun dispatchApp(
        app: ZPlatformUIProto.ZPApp?,
        onSuccess: (ZPlatformUIProto.ZPApp, allowTextCopy: Boolean) -> Unit,
        onFail: () -> Unit
    ) {
        // A null app, for example from input that fails to parse, ends in onFail instead of
        // onSuccess.
        if (app != null) {
            onSuccess(app, delegate?.enableTextCopyAction() ?: false)
        } else {
            onFail()
        }
    }

    fun fetchUIResponse(
        onSuccess: (ZPlatformUIProto.ZPApp, allowTextCopy: Boolean) -> Unit,
        onFail: () -> Unit
    ) {
        // A source counts as taken only when its call returns true; a null delegate gives null,
        // which is not true, so control moves on. The order is stream array, then byte array, then
        // single stream.
        if (delegate?.getUIResponseStreamArray({ streamArray ->
                dispatchApp(
                    ZPlatformProtoUtil.parseProtoBufInputStream(streamArray),
                    onSuccess,
                    onFail
                )
            }, onFail) == true) {
            return
        }

        // Falls back to the single stream when the byte array source is missing or declines
        if (delegate?.getUIResponseByteArray({ byteArray ->
                dispatchApp(ZPlatformProtoUtil.parseProtoBufInputStream(byteArray), onSuccess, onFail)
            }, onFail) != true) {
            // With a null delegate both checks fall through to here, and getUIResponseStream then
            // calls onFail.
            getUIResponseStream(
                { stream -> dispatchApp(ZPlatformProtoUtil.parseProtoBufInputStream(stream),
                    onSuccess,
                    onFail) },
                onFail
            )
        }
    }

}
