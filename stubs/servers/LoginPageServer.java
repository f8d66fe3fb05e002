// Stand-in for the game's help-desk sign-in page (LoginFragment's web page), on 127.0.0.1:18084: a form that asks for
// a name and an email, signs a JWT for them (HS256, the secret PortalServer checks) and hands it to AndroidBridge.getJWT.
// Run: java stubs/servers/LoginPageServer.java
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class LoginPageServer {

    static final int PORT = 18084;
    static final String JWT_SECRET = System.getProperty("helpdesk.jwt.secret", "helpdesk-standin-secret");
    static final long LIFETIME_SECONDS = 600;

    static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>Support sign-in</title></head>"
            + "<body style=\"font-family:sans-serif;background:#fff;color:#222;padding:16px\">"
            + "<h2>Sign in to support</h2>"
            + "<form id=\"f\"><p><input id=\"name\" placeholder=\"Name\" required></p>"
            + "<p><input id=\"email\" type=\"email\" placeholder=\"Email\" required></p>"
            + "<p><button type=\"submit\">Sign in</button></p></form><p id=\"msg\"></p>"
            + "<script>document.getElementById('f').onsubmit=function(e){e.preventDefault();"
            + "var body='name='+encodeURIComponent(document.getElementById('name').value)"
            + "+'&email='+encodeURIComponent(document.getElementById('email').value);"
            + "fetch('jwt',{method:'POST',headers:{'Content-Type':'application/x-www-form-urlencoded'},body:body})"
            + ".then(function(r){if(!r.ok)throw new Error('sign-in refused');return r.text();})"
            + ".then(function(jwt){if(window.AndroidBridge)AndroidBridge.getJWT(jwt);"
            + "else document.getElementById('msg').textContent=jwt;})"
            + ".catch(function(err){document.getElementById('msg').textContent=err.message;});};</script></body></html>";

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", LoginPageServer::handle);
        server.start();
        System.out.println("LoginPageServer on http://127.0.0.1:" + PORT + "/");
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/") && ex.getRequestMethod().equals("GET")) {
            send(ex, 200, "text/html; charset=utf-8", PAGE);
        } else if (path.equals("/jwt") && ex.getRequestMethod().equals("POST")) {
            Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String email = form.getOrDefault("email", "").trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+")) {
                send(ex, 400, "text/plain; charset=utf-8", "A valid email is required");
                return;
            }
            String name = form.getOrDefault("name", "").trim();
            send(ex, 200, "text/plain; charset=utf-8", jwt(name.isEmpty() ? email : name, email));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "Not found");
        }
    }

    static String jwt(String name, String email) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        long now = Instant.now().getEpochSecond();
        String header = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String payload = b64.encodeToString(("{\"name\":" + quote(name) + ",\"email\":" + quote(email)
                + ",\"iat\":" + now + ",\"exp\":" + (now + LIFETIME_SECONDS) + "}").getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(JWT_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return header + "." + payload + "." + b64.encodeToString(mac.doFinal((header + "." + payload).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }
}
