/*
 * Declares action callbacks with empty defaults: passData offers an optional Bundle, doPerform
 * takes an action key and pattern data, and onResultData takes a keyed result Bundle.
 */
package com.zoho.desk.platform.binder.core.action

import android.os.Bundle

import com.zoho.desk.platform.binder.core.ZPlatformBaseDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData

public interface ZPlatformActionBridge: ZPlatformBaseDataBridge {

    public fun passData(): Bundle?{
        return null
    }

    public fun doPerform(actionKey: String, data: ZPlatformPatternData?){}

    public fun onResultData(requestKey: String, data: Bundle?){}
}
