/*
 * Opens a PEX connection through one shared instance, either as an anonymous user keyed by an id
 * or with an OAuth token keyed by a user id. Each connect call first registers a
 * WmsConnectionHandler for its key, then connects only if PEXLibrary reports no connection for
 * that key. The handler later calls extractDomain to work out the host.
 */
package com.zoho.gc.livechat.wms

import com.zoho.gc.gc_base.Logger
import com.zoho.gc.livechat.chatinterface.ChatConnectionListener
import com.zoho.messenger.api.PEXLibrary
import com.zoho.messenger.api.ZohoService
import com.zoho.messenger.api.config.WmsConfig
import com.zoho.wms.common.WmsService
import com.zoho.wms.common.exception.WMSCommunicationException
import com.zoho.wms.common.pex.PEXException
import com.zoho.wms.common.pex.credentials.OauthToken
import com.zoho.wms.common.pex.credentials.WMSAnnonUser
import java.util.Hashtable

/**
 * This class[singleton] that manages the connection and PEX related functionality.
 */
internal class PexConnector private constructor(){

    companion object {
        /**
         * Created eagerly with the companion, and the private constructor prevents any other
         * instance, so every caller shares one wmsId.
         */
        val instance: PexConnector = PexConnector()

        fun extractDomain(url: String): String {
            return if (url.isEmpty()) {
                Logger.checkAndLogMessage("Url passed for PEX is empty")
                "zoho.com"
            } else {
                val start = url.indexOf(".") + 1
                val end = url.length
                url.substring(start, end)
            }
        }
    }

    /**
     * Holds the key of the most recent connect call, and is overwritten even when that attempt
     * then fails.
     */
    private var wmsId:String=""
    fun connect(wms:WmsService,wmsId:String,connectionCallback : ChatConnectionListener){
        this.wmsId=wmsId
        // Registered before the connected check, so a repeat call swaps in the new listener even
        // when no new connection is opened.
        ZohoService.setConnectionHandler(wmsId ,WmsConnectionHandler(connectionCallback))
        try {
            if (!PEXLibrary.isConnected(wmsId)) {
                val credential = WMSAnnonUser(wmsId)
                credential.setUserName(wmsId)
                val wmsConfig = WmsConfig()
                wmsConfig.enableChat()
                wmsConfig.enableChatPresence()
                wmsConfig.enableOrgPresence()
                wmsConfig.enablePersonalPresence()

                // Failures below are only logged, so the caller gets no error and learns the state
                // only through the listener.
                PEXLibrary.connect(wmsId, null, credential, wms, wmsConfig, Hashtable())
            }
        } catch (e: PEXException) {
            Logger.checkAndLogMessage("PEX EXCEPTION ${e.message}")
        } catch (e: WMSCommunicationException) {
            Logger.checkAndLogMessage("WMSCommunicationException ${e.message}")
        }
    }

    fun connect(wms:WmsService,oauthToken:String ,zuid : String,connectionCallback : ChatConnectionListener){
        // The user id is also the connection key, so the stored wmsId and the key given to
        // PEXLibrary.connect are the same value.
        this.wmsId=zuid
        val cridential = OauthToken(oauthToken, 0)
        cridential.setUserscope("basic")
        cridential.setOprscope("READ")
        ZohoService.setConnectionHandler(zuid ,WmsConnectionHandler(connectionCallback))
        try {
            if (!PEXLibrary.isConnected(zuid)) {
                val wmsConfig = WmsConfig()
                wmsConfig.enableChat()
                wmsConfig.enableChatPresence()
                wmsConfig.enableOrgPresence()
                wmsConfig.enablePersonalPresence()
                PEXLibrary.connect(this.wmsId, null, cridential, wms, wmsConfig, Hashtable())
            }
        } catch (e: PEXException) {
            Logger.checkAndLogMessage("PEX EXCEPTION ${e.message}")
        } catch (e: WMSCommunicationException) {
          Logger.checkAndLogMessage( "WMSCommunicationException ${e.message}")
        }
    }
}
