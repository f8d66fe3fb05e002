/*
 * Callbacks for connection states: before connect, connected, disconnected, reconnect, network up.
 */
package com.zoho.gc.livechat.chatinterface;

public interface ChatConnectionListener {
    void onConnected();

    void onDisconnected();

    void onBeforeconnect();

    void onNetworkUp();

    void onReconnect();
}
