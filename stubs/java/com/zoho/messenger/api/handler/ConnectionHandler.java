// Stand-in for the messenger library's connection callback (not served by any registry): ConnectionInterface with nothing done.
package com.zoho.messenger.api.handler;

import java.util.Hashtable;

public class ConnectionHandler implements ConnectionInterface {
    @Override
    public void onOpen() {
    }

    @Override
    public void onConnect(String serverIp, String serverPort, String serviceType, String uId, String serialNo, Hashtable info) {
    }

    @Override
    public void onNetworkUp() {
    }

    @Override
    public void onBeforeconnect() {
    }

    @Override
    public void onDisconnect(boolean isKeepAlive) {
    }

    @Override
    public void onReconnect() {
    }

    @Override
    public void onLog(String message) {
    }

    @Override
    public String getSubDomain() {
        return "wms";
    }

    @Override
    public String getDomain() {
        return "zoho.com";
    }

    @Override
    public boolean isSSL() {
        return true;
    }
}
