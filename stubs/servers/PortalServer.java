// Stand-in for the help-desk portal API that the bundled help-desk SDK calls (<domain>portal/api/...), on 127.0.0.1:18082:
// portal config, JWT sign-in (HS256 JWTs from LoginPageServer), user profiles, attachment uploads, tickets and comments.
// Run: java stubs/servers/PortalServer.java
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class PortalServer {

    static final int PORT = 18082;
    /** Shared with LoginPageServer, which signs the JWTs. */
    static final String JWT_SECRET = System.getProperty("helpdesk.jwt.secret", "helpdesk-standin-secret");

    static final AtomicLong ids = new AtomicLong(1000);
    static final Map<String, String> deskKeys = new ConcurrentHashMap<>();          // appId/orgId -> desk key
    static final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>(); // email -> profile
    static final Map<String, String> tokens = new ConcurrentHashMap<>();             // access token -> email
    static final Map<String, Map<String, Object>> attachments = new ConcurrentHashMap<>(); // id -> {id,name,size,owner}
    static final Map<String, Map<String, Object>> tickets = new ConcurrentHashMap<>();     // id -> ticket (+ comments)

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/portal/api/", PortalServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("PortalServer on http://127.0.0.1:" + PORT + "/portal/api/");
    }

    static class HttpError extends Exception {
        final int code;
        HttpError(int code, String message) { super(message); this.code = code; }
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/portal/api/".length());
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            String[] p = path.split("/");
            Object result;
            if (path.equals("config") && method.equals("GET")) {
                result = config(query);
            } else {
                checkDeskKey(query.get("portalId"));
                if (path.equals("oauth/jwt") && method.equals("POST")) {
                    result = exchangeJwt(parseForm(new String(body, StandardCharsets.UTF_8)).get("jwt"));
                } else {
                    String email = userOf(ex);
                    if (path.equals("myProfile") && method.equals("POST")) result = Map.of("userDetails", users.get(email));
                    else if (path.equals("myProfile") && method.equals("GET")) result = users.get(email);
                    else if (path.equals("uploads") && method.equals("POST")) result = upload(ex, body, email);
                    else if (path.equals("tickets") && method.equals("POST")) result = createTicket(json(body), email);
                    else if (path.equals("tickets") && method.equals("GET")) result = Map.of("data", ticketsOf(email));
                    else if (p.length == 2 && p[0].equals("tickets") && method.equals("GET")) result = publicView(ticket(p[1], email));
                    else if (p.length == 3 && p[0].equals("tickets") && p[2].equals("comments") && method.equals("POST"))
                        result = addComment(ticket(p[1], email), json(body), email);
                    else throw new HttpError(404, "No such API: " + method + " " + path);
                }
            }
            send(ex, 200, toJson(result));
        } catch (HttpError e) {
            send(ex, e.code, toJson(Map.of("errorCode", e.code, "message", e.getMessage())));
        } catch (RuntimeException e) {
            send(ex, 400, toJson(Map.of("errorCode", 400, "message", "Bad request: " + e)));
        }
    }

    // ---- portal config and sign-in ----

    static Object config(Map<String, String> q) throws HttpError {
        if (q.get("appId") == null || q.get("orgId") == null) throw new HttpError(400, "appId and orgId are required");
        String key = deskKeys.computeIfAbsent(q.get("appId") + "/" + q.get("orgId"), k -> "dk" + ids.incrementAndGet());
        return Map.of("deskKey", key, "hcId", "hc" + key.substring(2), "domain", "http://127.0.0.1:" + PORT + "/");
    }

    static void checkDeskKey(String portalId) throws HttpError {
        if (portalId == null || !deskKeys.containsValue(portalId)) throw new HttpError(400, "Unknown portalId");
    }

    /** A JWT signed (HS256) with the shared secret, not expired, naming an email: the user is provisioned and gets a token. */
    static Object exchangeJwt(String jwt) throws HttpError {
        String[] parts = jwt == null ? new String[0] : jwt.split("\\.");
        if (parts.length != 3) throw new HttpError(401, "Invalid JWT");
        if (!MessageDigest.isEqual(sign(parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII),
                parts[2].getBytes(StandardCharsets.US_ASCII))) throw new HttpError(401, "Invalid JWT signature");
        Map<String, Object> claims;
        try {
            claims = (Map<String, Object>) new Json(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).value();
        } catch (RuntimeException e) {
            throw new HttpError(401, "Invalid JWT payload");
        }
        Object email = claims.get("email");
        Object exp = claims.get("exp");
        if (!(email instanceof String) || ((String) email).isEmpty()) throw new HttpError(401, "JWT names no email");
        if (exp instanceof Number && ((Number) exp).longValue() < Instant.now().getEpochSecond()) throw new HttpError(401, "JWT expired");
        users.computeIfAbsent((String) email, e -> {
            Map<String, Object> u = new LinkedHashMap<>();
            u.put("id", String.valueOf(ids.incrementAndGet()));
            u.put("name", claims.getOrDefault("name", e));
            u.put("emailId", e);
            return u;
        });
        String token = UUID.randomUUID().toString();
        tokens.put(token, (String) email);
        return Map.of("access_token", token);
    }

    static String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(JWT_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String userOf(HttpExchange ex) throws HttpError {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth == null ? null : auth.substring(auth.lastIndexOf(' ') + 1);
        String email = token == null ? null : tokens.get(token);
        if (email == null) throw new HttpError(401, "Un Authenticated");
        return email;
    }

    // ---- attachments, tickets, comments ----

    static Object upload(HttpExchange ex, byte[] body, String email) throws HttpError {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) throw new HttpError(400, "multipart body expected");
        String boundary = "--" + type.substring(b + 9).replace("\"", "");
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0 || !part.substring(0, headEnd).contains("name=\"file\"")) continue;
            String head = part.substring(0, headEnd);
            int f = head.indexOf("filename=\"");
            String name = f < 0 ? "file" : head.substring(f + 10, head.indexOf('"', f + 10));
            String content = part.substring(headEnd + 4, part.length() - 2); // drop the CRLF before the next boundary
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("id", String.valueOf(ids.incrementAndGet()));
            a.put("name", name);
            a.put("size", String.valueOf(content.length()));
            attachments.put((String) a.get("id"), Map.of("info", a, "owner", email,
                    "bytes", content.getBytes(StandardCharsets.ISO_8859_1)));
            return a;
        }
        throw new HttpError(400, "No part named file");
    }

    /** Every id must be an attachment this user uploaded. */
    static List<Object> attachmentsOf(Object ids, String email) throws HttpError {
        List<Object> out = new ArrayList<>();
        if (ids == null) return out;
        if (!(ids instanceof List)) throw new HttpError(400, "attachmentIds must be a list");
        for (Object id : (List<?>) ids) {
            Map<String, Object> a = id == null ? null : attachments.get(String.valueOf(id));
            if (a == null || !email.equals(a.get("owner"))) throw new HttpError(400, "Unknown attachment id: " + id);
            out.add(a.get("info"));
        }
        return out;
    }

    static Object createTicket(Map<String, Object> body, String email) throws HttpError {
        if (!(body.get("subject") instanceof String)) throw new HttpError(400, "subject is required");
        Map<String, Object> t = new LinkedHashMap<>(body);
        String id = String.valueOf(ids.incrementAndGet());
        t.put("id", id);
        t.put("ticketNumber", String.valueOf(tickets.size() + 1));
        t.put("email", email);
        t.put("status", "Open");
        t.put("createdTime", Instant.now().toString());
        t.put("attachments", attachmentsOf(body.get("attachmentIds"), email));
        t.remove("attachmentIds");
        t.put("comments", Collections.synchronizedList(new ArrayList<>()));
        tickets.put(id, t);
        return publicView(t);
    }

    static Map<String, Object> ticket(String id, String email) throws HttpError {
        Map<String, Object> t = tickets.get(id);
        if (t == null || !email.equals(t.get("email"))) throw new HttpError(404, "No such ticket: " + id);
        return t;
    }

    static List<Object> ticketsOf(String email) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : tickets.values()) if (email.equals(t.get("email"))) out.add(publicView(t));
        return out;
    }

    static Map<String, Object> publicView(Map<String, Object> t) {
        Map<String, Object> v = new LinkedHashMap<>(t);
        v.remove("comments");
        return v;
    }

    static Object addComment(Map<String, Object> t, Map<String, Object> body, String email) throws HttpError {
        if (!(body.get("content") instanceof String)) throw new HttpError(400, "content is required");
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", String.valueOf(ids.incrementAndGet()));
        c.put("content", body.get("content"));
        c.put("commentedTime", Instant.now().toString());
        c.put("attachments", attachmentsOf(body.get("attachmentIds"), email));
        ((List<Object>) t.get("comments")).add(c);
        return c;
    }

    // ---- HTTP and JSON plumbing ----

    static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            m.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static Map<String, Object> json(byte[] body) throws HttpError {
        try {
            return (Map<String, Object>) new Json(new String(body, StandardCharsets.UTF_8)).value();
        } catch (RuntimeException e) {
            throw new HttpError(400, "JSON object body expected");
        }
    }

    static String toJson(Object o) {
        if (o == null) return "null";
        if (o instanceof String) {
            StringBuilder sb = new StringBuilder("\"");
            for (char ch : ((String) o).toCharArray()) {
                if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
                else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                else sb.append(ch);
            }
            return sb.append('"').toString();
        }
        if (o instanceof Map) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) j.add(toJson(String.valueOf(e.getKey())) + ":" + toJson(e.getValue()));
            return j.toString();
        }
        if (o instanceof List) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            synchronized (o) { for (Object e : (List<?>) o) j.add(toJson(e)); }
            return j.toString();
        }
        return String.valueOf(o);
    }

    /** Minimal JSON reader: objects, arrays, strings, numbers, true/false/null. */
    static class Json {
        final String s;
        int i;

        Json(String s) { this.s = s; }

        Object value() {
            Object v = read();
            ws();
            if (i != s.length()) throw new IllegalArgumentException("trailing data");
            return v;
        }

        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        Object read() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++; ws();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    ws();
                    String k = (String) read();
                    ws(); expect(':');
                    m.put(k, read());
                    ws();
                    if (s.charAt(i) == ',') { i++; continue; }
                    expect('}');
                    return m;
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++; ws();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(read());
                    ws();
                    if (s.charAt(i) == ',') { i++; continue; }
                    expect(']');
                    return l;
                }
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                i++;
                while (s.charAt(i) != '"') {
                    char ch = s.charAt(i++);
                    if (ch == '\\') {
                        char e = s.charAt(i++);
                        if (e == 'u') { sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                        else sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                    } else sb.append(ch);
                }
                i++;
                return sb.toString();
            }
            for (String lit : new String[]{"true", "false", "null"}) {
                if (s.startsWith(lit, i)) { i += lit.length(); return lit.equals("null") ? null : Boolean.valueOf(lit); }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            if (start == i) throw new IllegalArgumentException("unexpected " + c);
            String num = s.substring(start, i);
            return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : (Object) Double.valueOf(num);
        }

        void expect(char c) {
            if (s.charAt(i) != c) throw new IllegalArgumentException("expected " + c);
            i++;
        }
    }
}
