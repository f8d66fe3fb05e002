// Stand-in for the messenger library's message-handler registry (not served by any registry).
package com.zoho.messenger.api;

import com.zoho.messenger.api.handler.MessageHandler;

import java.util.concurrent.ConcurrentHashMap;

public class ZohoMessenger {
    private static final ConcurrentHashMap<String, MessageHandler> HANDLERS = new ConcurrentHashMap<>();

    public static void setMessageHandler(String wmsId, MessageHandler handler) {
        HANDLERS.put(wmsId, handler);
    }

    static MessageHandler getMessageHandler(String wmsId) {
        return HANDLERS.get(wmsId);
    }
}
