/*
 * Wires the live-chat library into the portal SDK. It keeps the replaceable hook actions,
 * registers SDK contracts that clear the chat data stored under the ASAP id, and converts a portal
 * theme into a chat theme. The object's methods delegate to a nested helper, which reads and sets
 * the object's registration flag. Because the contracts are registered only through
 * setupContracts, no clearing happens until that method has been called.
 */
package com.zoho.desk.asap.livechat.util

import android.content.Context
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil
import com.zoho.desk.asap.common.utils.ZDPTheme
import com.zoho.gc.gc_base.ZDChatCallback
import com.zoho.gc.gc_base.ZDTheme
import com.zoho.gc.livechat.ZohoGC

object ZDLiveChatSetup {

    /**
     * Starts with all default actions from the builder.
     */
    internal var customFunctions = ZDCustomFunctionsBuilder.Builder().build()

    internal val hookHelper = ChatSetupHelper()

    /**
     * This lives on the object, so the clear-data contract is registered at most once for the
     * object's lifetime.
     */
    private var clearContractRegistered = false
    internal var authRegistered = false

    // ZDPortalLiveChat calls the helper's jobs on the object
    fun setupContracts(context: Context) = hookHelper.setupContracts(context)
    fun buildTheme(zdpTheme: ZDPTheme) = hookHelper.buildTheme(zdpTheme)

    internal class ChatSetupHelper {
        @Suppress("DEPRECATION")
        fun setupContracts(context: Context) {

            // Clear-data registration happens only when an SDK instance exists and the flag is
            // unset. The flag is set right after registering.
            if(ZohoDeskAPIImpl.getInstance() != null) {
                if(!clearContractRegistered) {
                    // The lambda captures the context given to setupContracts. The SDK's own
                    // argument arrives as the source context.
                    ZohoDeskAPIImpl.getInstance().registerClearDataContract { clearDataOnSignal(context, it) }
                    clearContractRegistered = true
                }
            }

            // This runs on every call, unlike the guarded registration above.
            registerAuthentication(context)
        }

        fun clearDataOnSignal(appContext: Context, sourceContext: Context) {
            // The ASAP id from preferences selects which chat data is cleared.
            val asapId = ZohoDeskPrefUtil.getInstance(appContext).asapId
            // Both outcomes are ignored, so clearing is fire-and-forget.
            val callback = object : ZDChatCallback.ZDClearDataCallback {
                override fun onSuccess() { }
                override fun onFailed(exception: Exception) { }
            }
            ZohoGC.getInstance(appContext).clearData(asapId, callback)
        }

        // Does the same clearing as clearDataOnSignal, but is triggered by the authentication
        // contract.
        fun clearDataOnAuth(appContext: Context, sourceContext: Context) {
            val asapId = ZohoDeskPrefUtil.getInstance(appContext).asapId
            val callback = object : ZDChatCallback.ZDClearDataCallback {
                override fun onSuccess() { }
                override fun onFailed(exception: Exception) { }
            }
            ZohoGC.getInstance(appContext).clearData(asapId, callback)
        }

        // Most colors map across by name. The exceptions are the chat's window background, which
        // takes itemBackground, and its left bubble, which takes windowBackground.
        fun buildTheme(zdpTheme: ZDPTheme): ZDTheme {
            return ZDTheme.Builder(zdpTheme.isDarkMode)
                .setColorPrimary(zdpTheme.colorPrimary)
                .setColorPrimaryDark(zdpTheme.colorPrimaryDark)
                .setColorAccent(zdpTheme.colorAccent)
                .setWindowBackground(zdpTheme.itemBackground)
                .setLeftBubbleColor(zdpTheme.windowBackground)
                .setTextColorPrimary(zdpTheme.textColorPrimary)
                .setTextColorSecondary(zdpTheme.textColorSecondary)
                .setColorOnPrimary(zdpTheme.colorOnPrimary)
                .setIconTint(zdpTheme.iconTint)
                .setDividerColor(zdpTheme.divider)
                .setListSelectorColor(zdpTheme.listSelector)
                .setHintColor(zdpTheme.hint)
                .setFormFieldBorder(zdpTheme.formFieldBorder)
                .setErrorColor(zdpTheme.errorColor)
                .build()
        }

        @Suppress("DEPRECATION")
        fun registerAuthentication(appContext: Context) {
            // Each authentication signal clears the chat data, using the context captured here.
            ZohoDeskAPIImpl.getInstance().registerAuthenticationContract{
                clearDataOnAuth(appContext, it)
            }
        }
    }
}
