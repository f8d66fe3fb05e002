/*
 * Connects the portal SDK to the live chat library. init registers contracts, the token and asap
 * hooks, the service type, logging and the referer. show maps the portal theme, passes both theme
 * builders, and opens chat with the stored org id, ASAP id and domain. init must run before show,
 * or show only logs a message after setting the themes. Session variables go straight to the chat
 * instance, and overrideFunctions stores a builder in ZDLiveChatSetup.
 */
package com.zoho.desk.asap.livechat

import android.app.Activity
import android.content.Context
import com.zoho.desk.asap.api.ZohoDeskPortalSDK
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.asap.common.utils.ZDPThemeType
import com.zoho.desk.asap.livechat.util.AsapHookImpl
import com.zoho.desk.asap.livechat.util.ChatStarter
import com.zoho.desk.asap.livechat.util.SignInTokenHook
import com.zoho.desk.asap.livechat.util.ZDCustomFunctionsBuilder
import com.zoho.desk.asap.livechat.util.ZDLiveChatSetup
import com.zoho.gc.gc_base.ZDThemeType
import com.zoho.gc.gc_base.ZohoGCUtil
import com.zoho.gc.livechat.ZohoGC

open class ZDPortalLiveChat {


    companion object{

        @JvmField
        var isInited=false

        @JvmStatic
        fun init(context: Context) {
            isInited = true
            ZDLiveChatSetup.setupContracts(context)
            ZohoGCUtil.setTokenHook(SignInTokenHook(context))
            ZohoGCUtil.setServiceType(ZohoGCUtil.ZDServiceType.ASAP)
            ZohoGC.getInstance(context)
                .enableLog(ZohoDeskPortalSDK.Logger.isLogsEnabled())
            ZohoGCUtil.setReferer(ZohoDeskAPIImpl.getRefererHeader())
            ZohoGCUtil.setAsapHook(AsapHookImpl(context))
            // The flag keeps ChatStarter from being registered again if init runs more than once.
            if (!ZDLiveChatSetup.authRegistered) {
                DeskCommonUtil.getInstance().setGcInterface(ChatStarter())
                ZDLiveChatSetup.authRegistered = true
            }
        }

        @JvmStatic
        fun overrideFunctions(builder: ZDCustomFunctionsBuilder) {
            ZDLiveChatSetup.customFunctions = builder
        }

        @JvmStatic
        fun show(activity: Activity) {
            // Any theme type other than DARK or LIGHT falls through to SYSTEM, so the chat follows
            // the device theme.
            val themeType = when (DeskCommonUtil.getInstance().asapThemeType) {
                ZDPThemeType.DARK -> ZDThemeType.DARK
                ZDPThemeType.LIGHT -> ZDThemeType.LIGHT
                else -> ZDThemeType.SYSTEM
            }
            ZohoGCUtil.setThemeType(themeType)
            val darkTheme = DeskCommonUtil.getInstance().darkThemeBuilder
            val lightTheme = DeskCommonUtil.getInstance().lightThemeBuilder
            ZohoGCUtil.setThemeBuilder(ZDLiveChatSetup.buildTheme(darkTheme))
            ZohoGCUtil.setThemeBuilder(ZDLiveChatSetup.buildTheme(lightTheme))
            // Theme settings above are applied even when not initialised; only opening the chat
            // depends on init.
            if(isInited){
            val asapId = ZohoDeskPrefUtil.getInstance(activity.applicationContext).getAsapId()
            val orgId = "${ZohoDeskPrefUtil.getInstance(activity.applicationContext).getOrgId()}"
            val domain = ZohoDeskAPIImpl.getDomainFromResponse(activity.applicationContext)
            ZohoGCUtil.setIsZiaEnabled(ZohoDeskPrefUtil.getInstance(activity.applicationContext).isZiaBotEnabled())
            ZohoGC.getInstance(activity)
                .show(activity, orgId, asapId, domain)
            } else {
                ZohoDeskPortalSDK.Logger.checkAndLogMessage("ZDPortalLiveChat has to be Initiated")
            }
        }

        @JvmField
        var instance: ZDPortalLiveChat? = null


        @JvmStatic
        fun getInstance(): ZDPortalLiveChat {

            // Created on the first call and reused on every later one.
            instance = instance ?: ZDPortalLiveChat()

            return instance!!

        }

        @JvmStatic
        fun setSessionVariable(
            context: Context,
            list: ArrayList<HashMap<String, Any>>
        ) {
            ZohoGC.getInstance(context).setSessionVariables(list)
        }


        @JvmStatic
        fun updateSessionVariable(
            context: Context,
            list: ArrayList<HashMap<String, Any>>
        ) {
            ZohoGC.getInstance(context).updateSessionVariables(list)
        }
    }

}
