// Local stand-in for the game maker's web host that the app names as https://games.example/ (not reachable
// from here): the advertising-ID counter (/dev/index.php?idfa_counter=..&idfa_platform=..), which counts the
// pings it gets (read back at /dev/pings), and the more-games page (/moregames/index.html). Listens on
// 127.0.0.1:18083 unless a port is given.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class GamesServer {
    private static final List<String> pings = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18083;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/dev/index.php", exchange -> {
            String counter = null, platform = null;
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
                if (kv[0].equals("idfa_counter")) counter = value;
                if (kv[0].equals("idfa_platform")) platform = value;
            }
            if (counter == null || platform == null) {
                send(exchange, 400, "text/plain", "idfa_counter and idfa_platform are required");
                return;
            }
            synchronized (pings) {
                pings.add(platform + " " + counter);
            }
            send(exchange, 200, "text/plain", "ok");
        });
        server.createContext("/dev/pings", exchange -> {
            synchronized (pings) {
                send(exchange, 200, "text/plain", String.join("\n", pings));
            }
        });
        server.createContext("/moregames/", exchange -> {
            if (!exchange.getRequestURI().getPath().equals("/moregames/index.html")) {
                send(exchange, 404, "text/plain", "not found");
                return;
            }
            send(exchange, 200, "text/html", "<!DOCTYPE html><html><head><title>More games</title></head>"
                    + "<body style=\"background:#1b5e20;color:#ffffff;font-family:sans-serif\">"
                    + "<h1>More games</h1><p>Other games from the same studio.</p></body></html>");
        });
        server.start();
        System.out.println("GamesServer on 127.0.0.1:" + port);
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
