// Stand-in for the club server (ServerHelper's getDominiClubConfig, getUserInfo, setStartRes, addRes, subRes) on 127.0.0.1:18081; keeps each user's balances in memory.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClubServer {
    static final String[] TYPES = {"COINS", "CRYSTALS"};
    static final String[] CURRENCIES = {"ADS", "FREE", "PAID"};
    static final int REGISTRATION_COINS = 100;
    static final int INVITE_COINS = 50;
    static final Pattern TYPE = Pattern.compile("\"(\\w+)\"\\s*:\\s*\\{([^}]*)\\}");
    static final Pattern AMOUNT = Pattern.compile("\"(\\w+)\"\\s*:\\s*(-?\\d+)");

    static class User {
        final String created = Instant.now().toString();
        final Map<String, Map<String, Integer>> res = new LinkedHashMap<>();
        final Set<String> games = new LinkedHashSet<>();

        User() {
            for (String t : TYPES) {
                Map<String, Integer> m = new LinkedHashMap<>();
                for (String c : CURRENCIES) m.put(c, 0);
                res.put(t, m);
            }
            res.get("COINS").put("FREE", REGISTRATION_COINS);
        }

        String resources() {
            StringBuilder sb = new StringBuilder("{");
            for (String t : TYPES) {
                sb.append('"').append(t).append("\":{");
                res.get(t).forEach((c, v) -> sb.append('"').append(c).append("\":").append(v).append(','));
                sb.setLength(sb.length() - 1);
                sb.append("},");
            }
            return sb.append("\"registered\":").append(!games.isEmpty()).append('}').toString();
        }
    }

    static final Map<String, User> users = new HashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18081), 0);
        server.createContext("/", ClubServer::handle);
        server.start();
        System.out.println("club server stand-in on 127.0.0.1:18081");
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        String uid = p.getOrDefault("uid", "");
        User user = uid.isEmpty() ? null : users.computeIfAbsent(uid, k -> new User());
        String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
        switch (path) {
            case "getDominiClubConfig":
                reply(ex, 200, "{\"registrationBonus\":{\"COINS\":{\"FREE\":" + REGISTRATION_COINS + "}},"
                        + "\"inviteBonus\":{\"COINS\":{\"FREE\":" + INVITE_COINS + "}},"
                        + "\"time_between_checks_ms\":5000,\"the_service_is_down_for_maintance\":false}");
                return;
            case "getUserInfo":
                if (user == null) break;
                reply(ex, 200, "{\"uid\":\"" + uid + "\",\"created\":\"" + user.created + "\",\"email\":\"\","
                        + "\"registeredGames\":[" + String.join(",", user.games.stream().map(g -> "\"" + g + "\"").toList())
                        + "],\"resources\":" + user.resources() + "}");
                return;
            case "setStartRes": {
                if (user == null) break;
                boolean firstGame = user.games.isEmpty();
                String inviter = p.getOrDefault("invitedBy", "");
                if (user.games.add(p.getOrDefault("gameId", ""))) {
                    add(user, amounts(p.getOrDefault("resources", "")), 1);
                    add(user, amounts(p.getOrDefault("bonusForInstall", "")), 1);
                    if (firstGame && !inviter.isEmpty() && !inviter.equals(uid) && users.containsKey(inviter)) {
                        users.get(inviter).res.get("COINS").merge("FREE", INVITE_COINS, Integer::sum);
                    }
                }
                reply(ex, 200, "{" + (firstGame ? "\"isFirstRegisteredGame\":true," : "")
                        + "\"resources\":" + user.resources() + "}");
                return;
            }
            case "addRes":
            case "subRes": {
                if (user == null) break;
                int sign = path.equals("addRes") ? 1 : -1;
                Map<String, Map<String, Integer>> amounts = amounts(p.getOrDefault("resources", ""));
                if (sign < 0 && !covers(user, amounts)) {
                    reply(ex, 409, "{\"error\":\"not enough resources\"}");
                    return;
                }
                add(user, amounts, sign);
                reply(ex, 200, user.resources());
                return;
            }
            default:
                reply(ex, 404, "{\"error\":\"unknown function\"}");
                return;
        }
        reply(ex, 400, "{\"error\":\"uid missing\"}");
    }

    /** {"COINS":{"FREE":5}} as type -> currency -> amount (absolute values). */
    static Map<String, Map<String, Integer>> amounts(String json) {
        Map<String, Map<String, Integer>> result = new LinkedHashMap<>();
        Matcher t = TYPE.matcher(json);
        while (t.find()) {
            Matcher a = AMOUNT.matcher(t.group(2));
            while (a.find()) {
                result.computeIfAbsent(t.group(1), k -> new LinkedHashMap<>()).put(a.group(1), Math.abs(Integer.parseInt(a.group(2))));
            }
        }
        return result;
    }

    static boolean covers(User user, Map<String, Map<String, Integer>> amounts) {
        for (var t : amounts.entrySet())
            for (var a : t.getValue().entrySet())
                if (user.res.getOrDefault(t.getKey(), Map.of()).getOrDefault(a.getKey(), 0) < a.getValue()) return false;
        return true;
    }

    static void add(User user, Map<String, Map<String, Integer>> amounts, int sign) {
        amounts.forEach((t, m) -> m.forEach((c, v) ->
                user.res.computeIfAbsent(t, k -> new LinkedHashMap<>()).merge(c, sign * v, Integer::sum)));
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
