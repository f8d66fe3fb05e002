/*
 * Base bottom-sheet bridge that stores the UI and navigation handlers and the result request key
 * handed over in initialize, for subclasses to use after they call super.initialize. Its list
 * loader calls neither callback, so subclasses must supply their own rows.
 */
package com.zoho.desk.asap.common.databinders

import android.os.Bundle
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.platform.binder.core.ZPlatformBottomSheetDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnBottomSheetUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

open class BaseBottomSheetDataBridge() : ZPlatformBottomSheetDataBridge {

    var uiHandler: ZPlatformOnBottomSheetUIHandler? = null
    var navHandler: ZPlatformOnNavigationHandler? = null
    var deskCommonUtil: DeskCommonUtil = DeskCommonUtil.getInstance()
    /**
     * Stays empty unless the bundle carries "reqKey"; subclasses pass it as the request key when
     * finishing with a result.
     */
    var reqKey: String = ""

    override fun getZPlatformListData(
        onSuccess: (data: ArrayList<ZPlatformContentPatternData>?) -> Unit,
        onFail: (state: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        isRefresh: Boolean
    ) {
        // Do nothing
    }

    override fun initialize(
        data: Bundle?,
        onSuccess: () -> Unit,
        onFail: (state: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        bottomSheetUIHandler: ZPlatformOnBottomSheetUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        uiHandler = bottomSheetUIHandler
        navHandler = navigationHandler
        // A missing key leaves reqKey at its previous value rather than resetting it.
        data?.getString("reqKey")?.apply {
            reqKey = this
        }
    }
}
