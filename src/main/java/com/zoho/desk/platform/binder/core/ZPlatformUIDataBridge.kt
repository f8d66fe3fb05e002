/*
 * Declares the callbacks through which UI screen definitions are delivered, as JSON objects, input
 * streams, stream lists or a byte array, plus optional font, theme palette and text-copy settings.
 * Results come back through onSuccess or onFail callbacks rather than return values. Every member
 * except the screen-less getUIResponseStream has a default body that does nothing, returns false
 * or returns null.
 */
package com.zoho.desk.platform.binder.core

import android.graphics.Typeface

import com.zoho.desk.platform.binder.core.data.ZPlatformThemeColorPalette
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

import java.io.InputStream

import org.json.JSONObject

public interface ZPlatformUIDataBridge: ZPlatformBaseDataBridge {

    @Deprecated("Migrated to protobuf-javalite. JSONObject is no longer supported", ReplaceWith("getUIResponseStream"))
    public fun getUIResponse(screenUId: String, onSuccess: (JSONObject) -> Unit, onFail: () -> Unit){}

    @Deprecated("Migrated to protobuf-javalite. JSONObject is no longer supported", ReplaceWith("getUIResponseStream"))
    public fun getUIResponse(onSuccess: (JSONObject) -> Unit, onFail: () -> Unit){}

    public fun getUIResponseStream(screenUId: String, onSuccess: (inputStream: InputStream) -> Unit, onFail: () -> Unit){}

    /**
     * This is the only member without a body, so every implementer must provide it; unlike the
     * overload above, it takes no screen identifier.
     */
    public fun getUIResponseStream(onSuccess: (inputStream: InputStream) -> Unit, onFail: () -> Unit)

    @Deprecated("Migrated to protobuf-javalite. JSONObject is no longer supported", ReplaceWith("getUIResponseStreamArray"))
    public fun getUIResponseArray(onSuccess: (List<JSONObject>) -> Unit, onFail: () -> Unit): Boolean{
        return false
    }

    /**
     * The default returns false and calls neither onSuccess nor onFail.
     */
    public fun getUIResponseStreamArray(onSuccess: (List<InputStream>) -> Unit, onFail: () -> Unit): Boolean{
        return false
    }
    public fun getUIResponseByteArray(onSuccess: (ByteArray) -> Unit, onFail: () -> Unit): Boolean{
        return false
    }

    public fun getFont(fontWeight: ZPlatformUIProtoConstants.ZPFontWeightType): Typeface?{
        return null
    }

    public fun getThemeColorPalette(isDarkTheme: Boolean): ZPlatformThemeColorPalette?{
        return null
    }

    public fun enableTextCopyAction(): Boolean{
        return false
    }
}
