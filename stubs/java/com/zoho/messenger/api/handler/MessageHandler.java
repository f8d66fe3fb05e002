// Stand-in for the messenger library's message callback (not served by any registry): custom messages relayed to a connection.
package com.zoho.messenger.api.handler;

public class MessageHandler {
    public void onCustomMessage(Object message) {
    }
}
