// Stand-in for the messenger library's connection-handler registry (not served by any registry).
package com.zoho.messenger.api;

import com.zoho.messenger.api.handler.ConnectionHandler;

import java.util.concurrent.ConcurrentHashMap;

public class ZohoService {
    private static final ConcurrentHashMap<String, ConnectionHandler> HANDLERS = new ConcurrentHashMap<>();

    public static void setConnectionHandler(String wmsId, ConnectionHandler handler) {
        HANDLERS.put(wmsId, handler);
    }

    static ConnectionHandler getConnectionHandler(String wmsId) {
        ConnectionHandler handler = HANDLERS.get(wmsId);
        return handler != null ? handler : new ConnectionHandler();
    }
}
