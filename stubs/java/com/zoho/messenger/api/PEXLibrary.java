// Stand-in for the messenger library's push connection (not served by any registry): polls the messaging server's relay
// (system property helpdesk.wms.url, default https://<subdomain>.<domain> of the connection handler) and hands each
// custom message to the MessageHandler registered for the connection.
package com.zoho.messenger.api;

import com.zoho.messenger.api.config.WmsConfig;
import com.zoho.messenger.api.handler.ConnectionHandler;
import com.zoho.messenger.api.handler.MessageHandler;
import com.zoho.wms.common.WmsService;
import com.zoho.wms.common.exception.WMSCommunicationException;
import com.zoho.wms.common.pex.PEXException;
import com.zoho.wms.common.pex.credentials.OauthToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class PEXLibrary {
    private static final ConcurrentHashMap<String, Connection> CONNECTIONS = new ConcurrentHashMap<>();

    public static boolean isConnected(String wmsId) {
        Connection c = CONNECTIONS.get(wmsId);
        return c != null && c.connected;
    }

    public static void connect(String wmsId, String sessionKey, Object credential, WmsService service, WmsConfig config,
                               Hashtable<String, Object> params) throws PEXException, WMSCommunicationException {
        if (wmsId == null || wmsId.isEmpty()) throw new PEXException("no connection id");
        ConnectionHandler handler = ZohoService.getConnectionHandler(wmsId);
        String base = System.getProperty("helpdesk.wms.url",
                (handler.isSSL() ? "https://" : "http://") + handler.getSubDomain() + "." + handler.getDomain());
        String token = credential instanceof OauthToken ? ((OauthToken) credential).getToken() : "";
        Connection c = new Connection(wmsId, base.replaceAll("/+$", ""), token, service.getName(), handler);
        Connection old = CONNECTIONS.put(wmsId, c);
        if (old != null) old.connected = false;
        handler.onBeforeconnect();
        c.start();
    }

    public static void disconnect(String wmsId) {
        Connection c = CONNECTIONS.remove(wmsId);
        if (c != null) {
            c.connected = false;
            c.interrupt();
            c.handler.onDisconnect(false);
        }
    }

    private static final class Connection extends Thread {
        final String wmsId, base, token, service;
        final ConnectionHandler handler;
        volatile boolean connected = true;
        private long since = 0;

        Connection(String wmsId, String base, String token, String service, ConnectionHandler handler) {
            super("pex-" + wmsId);
            setDaemon(true);
            this.wmsId = wmsId;
            this.base = base;
            this.token = token;
            this.service = service;
            this.handler = handler;
        }

        @Override
        public void run() {
            boolean opened = false;
            while (connected) {
                try {
                    JSONArray messages = poll();
                    if (!opened) {
                        opened = true;
                        handler.onOpen();
                        handler.onConnect(base, "", service, wmsId, "", new Hashtable<>());
                    }
                    for (int i = 0; i < messages.length() && connected; i++) {
                        JSONObject m = messages.getJSONObject(i);
                        since = Math.max(since, m.optLong("seq"));
                        MessageHandler mh = ZohoMessenger.getMessageHandler(wmsId);
                        if (mh != null) mh.onCustomMessage(toTable(m.getJSONObject("data")));
                    }
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    handler.onLog("poll failed: " + e);
                    if (opened) {
                        opened = false;
                        handler.onDisconnect(true);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                        return;
                    }
                }
            }
        }

        private JSONArray poll() throws Exception {
            URL url = new URL(base + "/wms/poll?uid=" + URLEncoder.encode(wmsId, "UTF-8") + "&since=" + since);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(3000);
            con.setReadTimeout(15000);
            if (!token.isEmpty()) con.setRequestProperty("Authorization", "Zoho-oauthtoken " + token);
            try (InputStream in = con.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                return new JSONArray(out.toString("UTF-8"));
            } finally {
                con.disconnect();
            }
        }

        private static Hashtable<String, Object> toTable(JSONObject o) throws Exception {
            Hashtable<String, Object> t = new Hashtable<>();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                t.put(k, toValue(o.get(k)));
            }
            return t;
        }

        /** A message's value as plain Java: objects as tables, arrays as lists (a layout's rows and columns). */
        private static Object toValue(Object v) throws Exception {
            if (v instanceof JSONObject) return toTable((JSONObject) v);
            if (v instanceof JSONArray) {
                ArrayList<Object> list = new ArrayList<>();
                for (int i = 0; i < ((JSONArray) v).length(); i++) list.add(toValue(((JSONArray) v).get(i)));
                return list;
            }
            return v == JSONObject.NULL ? "" : v;
        }
    }
}
