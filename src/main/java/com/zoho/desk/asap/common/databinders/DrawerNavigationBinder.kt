/*
 * Hosts the drawer screen around the portal's screens. On a fresh start it opens the screen named
 * by the bundle's "asapScreenKey" inside itself, and it locks or unlocks the drawer according to
 * the side menu setting. It passes two kinds of result on to its own listeners. When it is
 * returned to from the back stack, it sets resumedFromBackStack and sends a resume flag under
 * three result keys, one of them "regKeySubCategories".
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class DrawerNavigationBinder(context: Context): ZDPortalDetailsBinder(context) {
    // Set when the screen comes back from the back stack, so the initial screen is not opened again
    var resumedFromBackStack = false

    override fun initialize(bundle: Bundle?, onSuccess: () -> Unit, onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit, detailUIHandler: ZPlatformOnDetailUIHandler, navigationHandler: ZPlatformOnNavigationHandler) {
        super.initialize(bundle, onSuccess, onFail, detailUIHandler, navigationHandler)
        onSuccess()

        // The inner screen opens only on a fresh start: there is no saved instance state, a bundle
        // is present, and the screen has not resumed from the back stack. The whole bundle is
        // passed on to it.
        if (uiHandler?.getSavedInstanceState() == null && bundle != null && !resumedFromBackStack) {
            resumedFromBackStack = false
            bundle.getString("asapScreenKey")?.let {
                navigationHandler.startNavigation(ZPlatformNavigationData()
                    .setNavigationKey(it)
                    .passOn()
                    .passData(bundle)
                    .build())
            }
        }
        // Passes lock mode 1 when the side menu is disabled and 0 when it is enabled.
        uiHandler?.setDrawerLockMode(if (deskCommonUtil.isSideMenuEnabled().not()) 1 else 0)
    }

    override fun getZPlatformHeaderData(
        onHeaderSuccess: (ZPlatformContentPatternData?) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit
    ) {
    }

    override fun onResultData(requestKey: String, bundle: Bundle?) {
        super.onResultData(requestKey, bundle)
        // Only the tickets widget refresh and added-ticket results are passed on, and only when they carry a bundle.
        if (requestKey == "ticketsWidgetRefresh" || requestKey == "addTicketRes") {
            bundle?.let { navHandler?.setResult(requestKey, it) }
        }
    }

    /**
     * The flag is set before anything else, so a later initialize does not reopen the initial
     * screen. The results then tell listening screens that they are showing again.
     */
    override fun resumeFromBackStack() {
        resumedFromBackStack = true
        super.resumeFromBackStack()
        navHandler?.setResult("resumeFromBackStackLayout", Bundle().apply {
            putBoolean("resumeFromBackStack", true)
        })
        navHandler?.setResult("resumeFromBackStackDepartment", Bundle().apply {
            putBoolean("resumeFromBackStack", true)
        })
        navHandler?.setResult("regKeySubCategories", Bundle().apply {
            putBoolean("resumeFromBackStack", true)
        })
    }
}
