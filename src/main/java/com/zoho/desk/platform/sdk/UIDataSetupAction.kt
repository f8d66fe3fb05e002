/*
 * Serves as the success callback of type (ZPApp, Boolean), the same shape fetchUIResponse passes
 * to onSuccess. It records the text-copy flag and then installs the app's UI data.
 */
package com.zoho.desk.platform.sdk

import android.content.Context
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.data.AppDataStore
import com.zoho.desk.platform.sdk.data.DataHolder

class UIDataSetupAction(
    private val uiManager: ZPlatformUIManager,
    private val context: Context,
    private val appData: DataHolder,
    private val dataBridge: DelegatingUIDataBridge
) :
    (ZPlatformUIProto.ZPApp, Boolean) -> Unit {
    override fun invoke(app: ZPlatformUIProto.ZPApp, allowsTextCopy:Boolean) {
        // The flag goes into the shared store before setUIData, so it is already set when that
        // call runs.
        AppDataStore.getInstance().overrideEnabled = allowsTextCopy
        uiManager.setUIData(
            context,
            app,
            appData,
            dataBridge
        )
    }
}
