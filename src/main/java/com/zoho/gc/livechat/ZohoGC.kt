/*
 * Entry point for starting a chat. A single shared instance remembers the organisation id and the
 * bot or flow id passed to show or showFlow, sets the domain and hands off to the chat utilities.
 * Later calls such as updateSessionVariables read those stored ids, so they only proceed after
 * show or showFlow has run on the same instance.
 */
package com.zoho.gc.livechat

import android.app.Activity
import android.content.Context
import com.zoho.desk.conversation.ZDChatSDK
import com.zoho.gc.gc_base.Logger
import com.zoho.gc.gc_base.ZDChatCallback.ZDClearDataCallback
import com.zoho.gc.gc_base.ZohoGCUtil
import com.zoho.gc.livechat.asap.ChatFragment2
import com.zoho.gc.livechat.util.ChatUtils
import com.zoho.gc.livechat.util.SessionVariables
import java.util.Locale

class ZohoGC(val context: Context) {

    init {
        // enable ZD Chat auto download
        ZDChatSDK.autoDownload = true
    }

    private var orgId: String = ""
    private var botId: String = ""

    /**
     * Passes both outcomes unchanged to the wrapped callback.
     */
    class ClearDataForwarder(private val callback: ZDClearDataCallback) : ZDClearDataCallback {
        override fun onFailed(exception: Exception) {
            callback.onFailed(exception)
        }

        override fun onSuccess() {
            callback.onSuccess()
        }

    }

    companion object {
        var locale: Locale? =null
        private var instance: ZohoGC? = null
        var userId = ""

        /**
         * Only the first call constructs the instance, and any context passed later is ignored.
         * getRequiredInstance throws until this has run once.
         */
        fun getInstance(context: Context): ZohoGC {
            if (instance == null) {
                instance = ZohoGC(context)
            }
            return instance!!
        }

        fun getRequiredInstance(): ZohoGC {
            return instance ?: throw IllegalStateException("ZohoGC not created with context.")
        }
    }

    fun enableLog(isLogEnabled: Boolean) {
        Logger.isLogsEnabled = isLogEnabled
    }

    /**
     * An empty id is only logged and still returned. After showFlow this returns the flow id,
     * because showFlow stores it in botId.
     */
    fun getBotId(): String {
        if (botId.isEmpty()) {
            Logger.checkAndLogMessage("Bot Id should not be empty")
        }
        return botId
    }

    fun getChatFragment(): ChatFragment2 {
        return ChatFragment2()
    }

    fun getOrgId(): String {
        if (orgId.isEmpty()) {
            Logger.checkAndLogMessage("Org Id should not be empty")
        }
        return orgId
    }

    fun setDomain(domain: String) {
        ZohoGCUtil.setDomain(domain)
    }

    fun setSessionVariables(sessionVariables: ArrayList<HashMap<String, Any>>) {
        SessionVariables.SessionVariablesHelper.updateSessionVariables(sessionVariables)
    }

    fun show(activity: Activity, orgId: String, botId: String, domain: String) {
        this.orgId = orgId
        this.botId = botId
        ZohoGCUtil.setDomain(domain)
        ChatUtils.startChat(activity, orgId, botId)
    }

    fun showFlow(activity: Activity, orgId: String, flowId: String, domain: String) {
        this.orgId = orgId
        this.botId = flowId
        ZohoGCUtil.setDomain(domain)
        ChatUtils.startFlow(activity, orgId, flowId)
    }

    fun updateSessionVariables(sessionVariables: ArrayList<HashMap<String, Any>>) {
        // Both ids must be non-empty, which holds only once show or showFlow has stored them;
        // otherwise the update is dropped with a log message.
        if(getOrgId().isNotEmpty() && getBotId().isNotEmpty()){
            SessionVariables.SessionVariablesHelper.initSessionData(context, getOrgId(), getBotId(), sessionVariables)
        } else{
            Logger.checkAndLogMessage("orgId and widgetId Should not be empty.")
        }
    }

    fun clearData(botId: String, clearCallback: ZDClearDataCallback) {
        ChatUtils.clearBotData(context, ClearDataForwarder(clearCallback), botId)
        // This runs as soon as the clearBotData call returns and does not depend on which callback
        // method is later invoked.
        SessionVariables.SessionVariablesHelper.updateSessionVariables(ArrayList())
    }
}
