/*
 * Passes PEX connection events on to a ChatConnectionListener. Each lifecycle override first runs
 * the base handler and then tells the listener. getDomain and getSubDomain tell the library which
 * host to reach.
 */
package com.zoho.gc.livechat.wms

import com.zoho.gc.gc_base.ZohoGCUtil
import com.zoho.gc.livechat.chatinterface.ChatConnectionListener
import com.zoho.messenger.api.handler.ConnectionHandler
import java.util.Hashtable

/**
 * This class provides callbacks for PEX connection related events.
 */
internal class WmsConnectionHandler(private val callback : ChatConnectionListener) : ConnectionHandler() {

    override fun getDomain(): String {
        val domain=PexConnector.extractDomain(ZohoGCUtil.getDomain())
        // extractDomain keeps any trailing path, so every slash is removed here. For example,
        // "example.com/" becomes "example.com".
        return domain.replace("/".toRegex(), "")
    }

    override fun getSubDomain(): String {
        return "wms"
    }

    override fun onBeforeconnect(){
        super.onBeforeconnect()
        callback.onBeforeconnect()
    }

    override fun onConnect(serverIp: String?, serverPort: String?, serviceType: String?, uId: String?, serialNo: String?, info: Hashtable<*, *>?) {

        // The connection details go only to the base class, and the listener is told just that the
        // connection is up.
        super.onConnect(serverIp, serverPort, serviceType, uId, serialNo, info)
        callback.onConnected()

    }

    override fun onDisconnect(isKeepAlive: Boolean) {
        super.onDisconnect(isKeepAlive)
        // isKeepAlive is not passed on, so the listener sees every disconnect the same way.
        callback.onDisconnected()

    }

    /**
     * onLog and onOpen only defer to the base class and are never passed to the listener.
     */
    override fun onLog(message: String?) {
        super.onLog(message)
    }

    override fun onNetworkUp() {
        super.onNetworkUp()
        callback.onNetworkUp()

    }

    override fun onOpen() {
        super.onOpen()

    }

    override fun onReconnect() {
        super.onReconnect()
        callback.onReconnect()
    }
}
