// Local stand-in for the help-desk chat servers (guided conversations, answer bot, live chat and its push relay) on
// 127.0.0.1:18085: a guided flow answers each step from its flow definition, the bot answers from its article list,
// a live session (after the app's guide, if it has one) keeps the visitor's messages and relays the agent's replies (POST /agent/reply) to the push poll.
// A live chat's call answers with the server's copy of the visitor's message; the push poll relays it with the guide's next
// step, and at the guide's end an agent joins (the session is live). Restarting a guided session begins its guide again; a step
// that offers Skip (a button of id Skip) can be skipped. Uploaded files are kept and served at the url their answer gives.
// The guide's third choice ("Something else") leads through every kind of step the app draws (KINDS: multi-select, emoji, url buttons, cards,
// pictures, typed, slider, date, place and audio inputs), each answer checked in the form the app sends it.
// The agent also sends the portal's articles (as links and as an answer), files and a transfer notice, may pause the
// conversation (the visitor's messages are refused meanwhile), and some of their replies may miss the relay: the history
// call gives the messages of the range it is asked for, and the visitor's article ratings are kept (/agent/<act>).
// A session's message ids leave room between them (ID_ROOM), as a real chat server's do.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ChatServer {
    static String base = "http://127.0.0.1:18085";

    /** One step of a guided flow: a text, buttons (id, label, next step) or an input (its type, next step), or the end. */
    record Step(String text, List<String[]> buttons, String inputType, String next) {
    }

    static final Map<String, Map<String, Step>> FLOWS = Map.of("flow1", Map.of(
            "start", new Step("Hello! What do you need help with?",
                    List.of(new String[]{"billing", "Billing", "invoice"}, new String[]{"technical", "Technical problem", "problem"},
                            new String[]{"other", "Something else", "other"}), null, null),
            "invoice", new Step("Please type your invoice number.", List.of(), "TEXT", "screenshot"),
            "problem", new Step("Please describe the problem.", List.of(), "TEXT", "screenshot"),
            "screenshot", new Step("Please attach a screenshot.", List.<String[]>of(new String[]{"Skip", "Skip", "end"}), "FILE", "end"),
            "end", new Step("Thank you. We noted: %s. An agent will follow up.", List.of(), null, null),
            "other", new Step("What would you like to tell us?", List.of(new String[]{"choices", "Pick from choices", "platforms"},
                    new String[]{"details", "Give details", "email"}, new String[]{"place", "A place and a recording", "where"}), null, null)));

    /**
     * The guide's branch through every kind of step (the start's "Something else", in three arms: choices, details, a place
     * and a recording): a step's text, its choices (layout columns: buttons, emoji, url buttons, cards, media) or its input
     * (an INPUT column's content), and the next step.
     */
    record KindStep(String text, List<String> choices, String input, String next) {
    }

    /** The branch's steps, made once the server's address is known (media and links are served by it). */
    static Map<String, KindStep> KINDS = Map.of();

    /** The form of an answer to each kind of input, as the app sends it (dates dd/MM/yyyy, a place "lat,lon"). */
    static final Map<String, String> INPUT_FORMS = Map.of("EMAIL", "[^@\\s]+@[^@\\s]+\\.[a-zA-Z]{2,}", "NUMBER", "-?\\d+",
            "CURRENCY", "\\d+(\\.\\d{1,2})?", "URL", "(ht|f)tps?://\\S+", "SLIDER", "-?\\d+(\\.5)?", "DATE", "\\d{2}/\\d{2}/\\d{4}",
            "DATETIME", "\\d{2}/\\d{2}/\\d{4} \\d{2}:\\d{2}", "LOCATION", "-?\\d+(\\.\\d+)?,-?\\d+(\\.\\d+)?");

    static Map<String, KindStep> kinds() {
        Map<String, KindStep> m = new LinkedHashMap<>();
        m.put("platforms", new KindStep("Which platforms do you play on? Choose all that apply.", List.of(
                column("android", "BUTTON", "{\"text\":\"Android\",\"value\":\"android\",\"action\":\"SELECT\"}"),
                column("ios", "BUTTON", "{\"text\":\"iOS\",\"value\":\"ios\",\"action\":\"SELECT\"}"),
                column("web", "BUTTON", "{\"text\":\"Web\",\"value\":\"web\",\"action\":\"SELECT\"}")), null, "mood"));
        m.put("mood", new KindStep("How do you like the game so far?", List.of(
                column("love", "EMOJI", "{\"text\":\"Love it\",\"value\":\"love\",\"action\":\"REPLY\",\"labels\":{\"emoji\":\"\uD83D\uDE00\"}}"),
                column("meh", "EMOJI", "{\"text\":\"It's OK\",\"value\":\"meh\",\"action\":\"REPLY\",\"labels\":{\"emoji\":\"\uD83D\uDE10\"}}")), null, "pages"));
        m.put("pages", new KindStep("Which page should we show you?", List.of(
                column("notes", "URL_BUTTON", "{\"text\":\"Patch notes\",\"value\":\"notes\",\"action\":\"REPLY\",\"source\":\"" + base + "/pages/patch-notes\"}"),
                column("rules", "URL_BUTTON", "{\"text\":\"Game rules\",\"value\":\"rules\",\"action\":\"REPLY\",\"source\":\"" + base + "/pages/rules\"}")), null, "reward"));
        m.put("reward", new KindStep("Pick a reward for the trouble.", List.of(
                card("gems", "500 gems", "Spend them in the shop.", 0x3F51B5), card("chest", "Gold chest", "Three random items.", 0xFFB300)), null, "screen"));
        m.put("screen", new KindStep("Which screen shows the problem?", List.of(
                media("shot_map", "Map screen", 0x43A047), media("shot_shop", "Shop screen", 0xE53935)), null, "end"));
        m.put("email", new KindStep("Your email address, please.", List.of(), "{\"type\":\"EMAIL\"}", "level"));
        m.put("level", new KindStep("Which level are you on?", List.of(), "{\"type\":\"NUMBER\",\"step\":\"0\"}", "spent"));
        m.put("spent", new KindStep("How much did you pay?", List.of(), "{\"type\":\"CURRENCY\",\"step\":\"any\",\"labels\":{\"currency\":\"USD\"}}", "site"));
        m.put("site", new KindStep("Your profile page?", List.of(), "{\"type\":\"URL\"}", "score"));
        m.put("score", new KindStep("How much does it spoil the game, from 0 to 10?", List.of(),
                "{\"type\":\"SLIDER\",\"min\":0,\"max\":10,\"value\":5,\"step\":\"1\",\"labels\":{\"0\":\"Not at all\",\"10\":\"Fully\"}}", "since"));
        m.put("since", new KindStep("Since which day does it happen?", List.of(), "{\"type\":\"DATE\"}", "last"));
        m.put("last", new KindStep("When did it last happen?", List.of(), "{\"type\":\"DATETIME\"}", "end"));
        m.put("where", new KindStep("Where were you playing?", List.of(), "{\"type\":\"LOCATION\"}", "sound"));
        m.put("sound", new KindStep("Please attach a recording of the sound.", List.of(), "{\"type\":\"FILE\",\"accept\":\"audio/*\",\"size\":\"5000000\"}", "end"));
        return m;
    }

    /** A layout column: its content sits under the key its type names. */
    static String column(String id, String type, String content) {
        return "{\"id\":\"" + id + "\",\"type\":\"" + type + "\",\"" + type.toLowerCase(Locale.ROOT) + "\":" + content + "}";
    }

    /** A card to choose: a picture (served here), its title and a line under it. */
    static String card(String id, String title, String line, int rgb) {
        String rows = "{\"rows\":[{\"arrangement\":\"VERTICAL\",\"columns\":[{\"type\":\"IMAGE\",\"image\":{\"source\":\"" + picture(id + "_picture", rgb)
                + "\"}},{\"type\":\"TEXT\",\"text\":{\"text\":\"" + title + "\",\"style\":\"TITLE\"}},{\"type\":\"TEXT\",\"text\":{\"text\":\"" + line
                + "\",\"style\":\"DESCRIPTION\"}}]}]}";
        return column(id, "CARD", "{\"text\":\"" + title + "\",\"value\":\"" + id + "\",\"action\":\"REPLY\",\"source\":" + rows + "}");
    }

    /** A picture to choose, served here. */
    static String media(String id, String text, int rgb) {
        return column(id, "IMAGE", "{\"text\":\"" + text + "\",\"value\":\"" + text + "\",\"action\":\"REPLY\",\"source\":\"" + picture(id, rgb) + "\"}");
    }

    /** A plain picture of one colour, kept as a served file; its url. */
    static String picture(String id, int rgb) {
        BufferedImage image = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 96; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ATTACHMENTS.put(id, new String[]{id + ".png", "image/png"});
        FILES.put(id, png.toByteArray());
        return url(id);
    }

    /** The apps whose live chat opens with a guide (a guided flow of FLOWS) before an agent: the app the game initialises. */
    static final Map<String, String> GUIDES = Map.of("YOUR_ZOHO_APP_ID", "flow1");

    /** The answer bot's articles: keywords and the answer. */
    static final String[][] ARTICLES = {
            {"password reset login", "To reset your password, open Settings > Account > Reset password."},
            {"refund payment invoice billing", "Refunds are paid back to the original payment method within 5 days."},
            {"crash error bug freeze", "Please update the game to the latest version and restart your device."}};

    static final class Session {
        /** flow: the guided flow (of FLOWS) the session follows, if any. */
        final String id, appId, kind, wmsId, flow;
        String step = "start";
        final List<String> answers = new ArrayList<>();
        int messageId = 1000, index = 0;
        final List<String> history = new ArrayList<>();
        /** Whether the agent has paused the conversation (the visitor's messages are refused meanwhile); the visitor's article ratings by message. */
        boolean paused;
        final Map<String, String> ratings = new ConcurrentHashMap<>();

        Session(String id, String appId, String kind, String wmsId, String flow) {
            this.id = id;
            this.appId = appId;
            this.kind = kind;
            this.wmsId = wmsId;
            this.flow = flow;
        }
    }

    static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();
    static final Map<String, List<String>> RELAY = new ConcurrentHashMap<>();
    static final AtomicInteger COUNTER = new AtomicInteger();
    /** Uploaded attachments: id to name and type, and id to the file's bytes. */
    static final Map<String, String[]> ATTACHMENTS = new ConcurrentHashMap<>();
    static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    /** The help desk's agent, who takes a guided session over at the guide's end. */
    static final String AGENT = "{\"id\":\"agent_1\",\"name\":\"Agent\",\"type\":\"AGENT\",\"service\":\"ZOHO_DESK\",\"photoUrl\":\"\"}";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18085; // another port only for a second copy
        base = "http://127.0.0.1:" + port;
        KINDS = kinds();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ChatServer::handle);
        server.start();
        System.out.println("chat stand-in on " + base);
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] raw = ex.getRequestBody().readAllBytes();
            String body = new String(raw, StandardCharsets.UTF_8);
            String[] p = path.split("/");
            if (path.matches("/api/v1/gc/(widgets|flows)/[^/]+/embed")) {
                if (!FLOWS.containsKey(p[5])) send(ex, 404, "{\"message\":\"unknown flow\"}");
                else send(ex, 200, "{\"serverUrl\":\"" + base + "/\",\"name\":\"" + p[5] + "\",\"description\":\"guided conversation\",\"properties\":{}}");
            } else if (path.endsWith("/resources/static")) {
                send(ex, 200, "{\"version\":1,\"labels\":{},\"DESK_GC_BOT\":{\"labels\":{}},\"DESK_ZIA_BOT\":{\"labels\":{}},\"IM_TALK\":{\"labels\":{}}}");
            } else if (path.equals("/api/v1/gc/public/initiate")) {
                String flow = q.getOrDefault("flowId", q.getOrDefault("botId", ""));
                if (!FLOWS.containsKey(flow)) send(ex, 404, "{\"message\":\"unknown flow\"}");
                else {
                    Session s = newSession(flow, "flow", flow);
                    send(ex, 200, sessionJson(s, stepMessage(s)));
                }
            } else if (path.equals("/api/v1/gc/public/chat") || path.equals("/api/v1/gc/public/skip")) {
                Session s = SESSIONS.get(q.getOrDefault("sessionId", ""));
                if (s == null) send(ex, 404, "{\"message\":\"no session\"}");
                else send(ex, 200, "{\"data\":[" + String.join(",", flowAnswer(s, parse(body), path.endsWith("skip"))) + "]}");
            } else if (path.equals("/api/v1/gc/attachment")) {
                send(ex, 200, "{\"attachment\":" + attachment(body, raw) + "}");
            } else if (path.equals("/api/v1/gc/public/sessions/variables")) {
                send(ex, 204, null);
            } else if (path.equals("/api/v1/bots/public/sessions/initiate")) {
                Session s = newSession(q.getOrDefault("botId", q.getOrDefault("flowId", "bot")), "bot", null);
                send(ex, 200, sessionJson(s, textMessage(s, "out", "Hi, I am the help bot. Ask me anything.")));
            } else if (path.equals("/api/v1/bots/public/sessions/chat")) {
                Session s = SESSIONS.get(q.getOrDefault("sessionId", ""));
                if (s == null) send(ex, 404, "{\"message\":\"no session\"}");
                else {
                    String text = String.valueOf(parse(body).getOrDefault("message", ""));
                    send(ex, 200, "{\"data\":[" + textMessage(s, "in", text) + "," + textMessage(s, "out", botAnswer(text)) + "]}");
                }
            } else if (path.equals("/imapi/integrations/imtalk.do")) {
                live(ex, q, body, raw);
            } else if (path.equals("/agent/reply")) {
                Session s = SESSIONS.get(q.getOrDefault("sessionId", ""));
                if (s == null) send(ex, 404, "{\"message\":\"no session\"}");
                else {
                    String text = q.getOrDefault("text", "");
                    String msg = message(s, "out", "TEXT", text, "\"text\":{\"message\":\"" + esc(text) + "\"}", AGENT);
                    s.history.add(msg);
                    relay(s, msg);
                    send(ex, 200, msg);
                }
            } else if (path.startsWith("/agent/")) {
                agent(ex, p[2], q, raw);
            } else if (path.startsWith("/files/") && FILES.containsKey(p[2])) {
                byte[] file = FILES.get(p[2]);
                ex.getResponseHeaders().set("Content-Type", ATTACHMENTS.get(p[2])[1]);
                ex.sendResponseHeaders(200, file.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(file);
                }
            } else if (path.equals("/wms/poll")) {
                List<String> queue = RELAY.getOrDefault(q.getOrDefault("uid", ""), List.of());
                int since = Integer.parseInt(q.getOrDefault("since", "0"));
                StringBuilder out = new StringBuilder("[");
                synchronized (queue) {
                    for (int i = since; i < queue.size(); i++) {
                        if (out.length() > 1) out.append(',');
                        out.append("{\"seq\":").append(i + 1).append(",\"data\":").append(queue.get(i)).append('}');
                    }
                }
                send(ex, 200, out.append(']').toString());
            } else {
                send(ex, 404, "{\"message\":\"not found\"}");
            }
        } catch (RuntimeException e) {
            send(ex, 400, "{\"message\":\"" + esc(String.valueOf(e.getMessage())) + "\"}");
        }
    }

    /** The live chat: one endpoint, the action picks what is done. */
    static void live(HttpExchange ex, Map<String, String> q, String raw, byte[] bytes) throws IOException {
        Map<String, Object> body = parse(raw);
        String action = q.getOrDefault("action", "");
        Session s = SESSIONS.get(q.getOrDefault("sessionId", ""));
        switch (action) {
            case "initiate", "reinitiate" -> {
                String guide = GUIDES.get(q.getOrDefault("appId", ""));
                Session n = s != null ? s : newSession(q.getOrDefault("appId", ""), guide != null ? "guide" : "live", guide);
                boolean restart = n == s && "reinitiate".equals(action) && "guide".equals(n.kind);
                if (restart) {
                    n.step = "start";
                    n.answers.clear();
                }
                String first = "guide".equals(n.kind) ? stepMessage(n) : textMessage(n, "out", "You are connected. An agent will reply here.");
                if (restart) relay(n, first); // the app waits for the guide's first step on the push poll
                send(ex, 200, sessionJson(n, first));
            }
            case "chat", "skip" -> {
                if (s == null) send(ex, 404, "{\"message\":\"no session\"}");
                else if ("guide".equals(s.kind) && !"end".equals(s.step)) {
                    String[] answer = flowAnswer(s, body, action.equals("skip"));
                    s.history.addAll(List.of(answer));
                    for (String message : answer) relay(s, message); // the session's messages, the visitor's copy too
                    if ("end".equals(s.step)) { // the guide is done: an agent takes the session over
                        String joined = message(s, "out", "INFO", "An agent joined the conversation.", "\"info\":{\"actor\":" + AGENT + "}", AGENT);
                        s.history.add(joined);
                        relay(s, joined);
                    }
                    send(ex, 200, answer[0]);
                } else if (action.equals("skip")) {
                    send(ex, 400, "{\"message\":\"nothing to skip\"}");
                } else if (s.paused) {
                    send(ex, 409, "{\"message\":\"The conversation is paused.\"}");
                } else {
                    String msg = textMessage(s, "in", String.valueOf(body.getOrDefault("message", "")));
                    s.history.add(msg);
                    send(ex, 200, msg);
                }
            }
            case "attach" -> send(ex, 200, "{\"attachments\":[" + attachment(raw, bytes) + "]}");
            case "conversation" -> send(ex, 200, "{\"data\":[" + (s == null ? "" : String.join(",", page(s, q))) + "]}");
            case "rate" -> {
                if (s != null) s.ratings.put(q.getOrDefault("messageId", ""), String.valueOf(body.get("rating")));
                send(ex, s == null ? 404 : 204, null);
            }
            case "resources" -> send(ex, 200, "{\"version\":1,\"DESK_GC_BOT\":{\"labels\":{}},\"DESK_ZIA_BOT\":{\"labels\":{}},\"IM_TALK\":{\"labels\":{}}}");
            case "timezones" -> send(ex, 200, "{\"version\":1,\"timeZones\":[]}");
            default -> send(ex, 200, "{\"data\":[]}");
        }
    }

    /**
     * The history call's page (from, limit): the messages of index from on, limit of them; from 0 asks for the newest.
     * Each is sent in the order it was made.
     */
    static List<String> page(Session s, Map<String, String> q) {
        long from = Long.parseLong(q.getOrDefault("from", "0")), limit = Long.parseLong(q.getOrDefault("limit", "50"));
        List<String> all = new ArrayList<>(s.history);
        if (from <= 0) return all.subList((int) Math.max(0, all.size() - limit), all.size());
        return all.stream().filter(m -> index(m) >= from && index(m) < from + limit).toList();
    }

    static long index(String message) {
        Matcher m = Pattern.compile("\"index\":(\\d+)").matcher(message);
        return m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    /**
     * The agent's other acts on a live session (/agent/<act>?sessionId=...): links to the portal's articles (articles: text,
     * and urls and titles, comma-separated; the row's last one is offered for a rating), an article as an answer (article:
     * url and text), a file (file: the request's body, of its Content-Type, named name), a transfer notice (transfer), a
     * reply that the relay loses (missed: text; kept in the history), pausing the conversation (pause: paused=true|false)
     * and the visitor's ratings of the articles (ratings).
     */
    static void agent(HttpExchange ex, String act, Map<String, String> q, byte[] raw) throws IOException {
        Session s = SESSIONS.get(q.getOrDefault("sessionId", ""));
        if (s == null) {
            send(ex, 404, "{\"message\":\"no session\"}");
            return;
        }
        String text = q.getOrDefault("text", ""), msg;
        switch (act) {
            case "articles" -> {
                String[] urls = q.get("urls").split(","), titles = q.get("titles").split(",");
                List<String> cols = new ArrayList<>(List.of("{\"id\":\"t" + (s.messageId + 1) + "\",\"type\":\"TEXT\",\"text\":{\"text\":\"" + esc(text) + "\"}}"));
                for (int i = 0; i < urls.length; i++)
                    cols.add(column("u" + (s.messageId + 1) + "_" + i, "URL", "{\"text\":\"" + esc(titles[i]) + "\",\"source\":\"" + esc(urls[i]) + "\"}"));
                msg = message(s, "out", "LAYOUT", text, "\"layout\":{\"rows\":[{\"arrangement\":\"VERTICAL\",\"columns\":[" + String.join(",", cols) + "]}]}", AGENT);
            }
            case "article" -> { // the first line names the article; its translation is the one the url's last segment names
                String url = q.get("url");
                msg = message(s, "out", "TEXT", text, "\"text\":{\"message\":\"" + esc(url + "\n" + text) + "\"},\"meta\":[{\"name\":"
                        + "\"DESK_KB_ARTICLE_TRANSLATION_ID\",\"value\":\"" + esc(url.substring(url.lastIndexOf('/') + 1)) + "\"}]", AGENT);
            }
            case "file" -> {
                String id = "att" + COUNTER.incrementAndGet();
                ATTACHMENTS.put(id, new String[]{q.get("name"), ex.getRequestHeaders().getFirst("Content-Type")});
                FILES.put(id, raw);
                msg = message(s, "out", "ATTACHMENT", text, attachmentContent(id), AGENT);
            }
            case "transfer" -> msg = message(s, "out", "ACTION", "", "\"action\":{\"type\":\"TRANSFER\",\"subType\":\"AGENT\"}", AGENT);
            case "missed" -> {
                s.history.add(message(s, "out", "TEXT", text, "\"text\":{\"message\":\"" + esc(text) + "\"}", AGENT));
                send(ex, 204, null);
                return;
            }
            case "pause" -> {
                s.paused = Boolean.parseBoolean(q.get("paused"));
                send(ex, 204, null);
                return;
            }
            case "ratings" -> {
                List<String> rated = new ArrayList<>();
                s.ratings.forEach((id, rating) -> rated.add("\"" + esc(id) + "\":\"" + esc(rating) + "\""));
                send(ex, 200, "{" + String.join(",", rated) + "}");
                return;
            }
            default -> {
                send(ex, 404, "{\"message\":\"not found\"}");
                return;
            }
        }
        s.history.add(msg);
        relay(s, msg);
        send(ex, 200, msg);
    }

    static Session newSession(String appId, String kind, String flow) {
        int n = COUNTER.incrementAndGet();
        Session s = new Session("s" + n, appId, kind, "wms" + n, flow);
        SESSIONS.put(s.id, s);
        RELAY.put(s.wmsId, new ArrayList<>());
        return s;
    }

    /** Hands a session's message to the app through the push poll. */
    static void relay(Session s, String message) {
        List<String> queue = RELAY.computeIfAbsent(s.wmsId, k -> new ArrayList<>());
        String json = "{\"type\":\"imTalk\",\"appId\":\"" + esc(s.appId) + "\",\"message\":" + message + "}";
        synchronized (queue) {
            queue.add(json);
        }
    }

    /** An uploaded file (the multipart body's file part), kept for the answer that names it and served at its url. */
    static String attachment(String body, byte[] raw) {
        String type = partHeader(body, "Content-Type");
        String id = "att" + COUNTER.incrementAndGet();
        ATTACHMENTS.put(id, new String[]{partFileName(body), type});
        String bytes = new String(raw, StandardCharsets.ISO_8859_1); // one char a byte: the file part's offsets
        int start = bytes.indexOf("\r\n\r\n", Math.max(0, bytes.indexOf("filename=\""))) + 4;
        int end = bytes.indexOf("\r\n" + bytes.substring(0, Math.max(0, bytes.indexOf("\r\n"))), start);
        FILES.put(id, start < 4 || end < start ? raw : Arrays.copyOfRange(raw, start, end));
        return "{\"id\":\"" + id + "\",\"name\":\"" + esc(partFileName(body)) + "\",\"type\":\"" + esc(type) + "\",\"size\":\"" + FILES.get(id).length
                + "\",\"createdTime\":\"" + Instant.now() + "\",\"url\":\"" + url(id) + "\"}";
    }

    static String url(String attachmentId) {
        return base + "/files/" + attachmentId + "/" + URLEncoder.encode(ATTACHMENTS.get(attachmentId)[0], StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** The visitor's reply to the current step: its echo (none for a skip), then the next step's message. */
    static String[] flowAnswer(Session s, Map<String, Object> body, boolean skip) {
        Step step = FLOWS.get(s.flow).get(s.step);
        String next = null;
        String echo = null;
        Object selected = body.get("selectedElementIds");
        String message = String.valueOf(body.getOrDefault("message", ""));
        // the file is named by the message (guided flow) or by the attachments' ids (live chat)
        String file = body.get("attachments") instanceof List<?> ids && !ids.isEmpty() ? String.valueOf(ids.get(0)) : message;
        if (KINDS.containsKey(s.step)) {
            KindStep kind = KINDS.get(s.step);
            echo = kindAnswer(s, kind, selected, message, file);
            next = echo != null ? kind.next() : null;
        } else if (skip) {
            next = step.next() != null ? step.next() : step.buttons().isEmpty() ? null : step.buttons().get(0)[2];
        } else if (selected instanceof List<?> ids && !ids.isEmpty()) {
            for (String[] b : step.buttons()) {
                if (ids.contains(b[0])) {
                    next = b[2];
                    s.answers.add(b[1]);
                    echo = layoutMessage(s, "in", null, List.<String[]>of(b), null);
                }
            }
        } else if ("FILE".equals(step.inputType()) && ATTACHMENTS.containsKey(file)) {
            next = step.next();
            echo = attachmentEcho(s, file);
        } else if ("TEXT".equals(step.inputType()) && !message.isBlank()) {
            s.answers.add(message);
            next = step.next();
            echo = textMessage(s, "in", message);
        }
        if (next == null) throw new IllegalArgumentException("the answer does not fit step " + s.step);
        s.step = next;
        String answer = stepMessage(s);
        return echo == null ? new String[]{answer} : new String[]{echo, answer};
    }

    /** The visitor's copy of a kept file (the answer names it), noted among the answers. */
    static String attachmentEcho(Session s, String file) {
        String[] kept = ATTACHMENTS.get(file);
        s.answers.add(kept[0]);
        return message(s, "in", "ATTACHMENT", kept[0], attachmentContent(file));
    }

    /** A message's kept file: its type, name, size, url and id. */
    static String attachmentContent(String file) {
        String[] kept = ATTACHMENTS.get(file);
        return "\"attachment\":{\"type\":\"" + esc(kept[1]) + "\",\"name\":\"" + esc(kept[0]) + "\",\"size\":\"" + FILES.get(file).length
                + "\",\"url\":\"" + url(file) + "\",\"attachmentId\":\"" + file + "\"}";
    }

    static final Pattern TEXT = Pattern.compile("\"text\":\"([^\"]*)\"");

    /**
     * The visitor's copy of an answer to a step of the kinds branch, or null when it does not fit the step: the chosen
     * columns, a kept file of the type the step accepts, a place or a typed value of the input's form.
     */
    static String kindAnswer(Session s, KindStep step, Object selected, String message, String file) {
        String type = step.input() == null ? "" : step.input().replaceAll(".*?\"type\":\"([A-Z]+)\".*", "$1");
        if (step.input() == null && selected instanceof List<?> ids) {
            List<String> chosen = new ArrayList<>(), labels = new ArrayList<>();
            for (String c : step.choices()) {
                if (!ids.contains(c.substring(7, c.indexOf('"', 7)))) continue; // the column's id
                chosen.add(c);
                Matcher label = TEXT.matcher(c);
                labels.add(label.find() ? label.group(1) : "");
            }
            if (chosen.isEmpty()) return null;
            s.answers.add(String.join(" + ", labels));
            String row = "{\"arrangement\":\"" + arrangement(step) + "\",\"columns\":[" + String.join(",", chosen) + "]}";
            return message(s, "in", "LAYOUT", String.join(", ", labels), "\"layout\":{\"rows\":[" + row + "]}");
        }
        if (type.equals("FILE") && ATTACHMENTS.containsKey(file)) {
            String accept = step.input().replaceAll(".*\"accept\":\"([a-z]+)/.*", "$1");
            return ATTACHMENTS.get(file)[1].startsWith(accept + "/") ? attachmentEcho(s, file) : null;
        }
        if (!INPUT_FORMS.containsKey(type) || !message.matches(INPUT_FORMS.get(type))) return null;
        s.answers.add(message);
        if (!type.equals("LOCATION")) return textMessage(s, "in", message);
        String[] at = message.split(",");
        return message(s, "in", "LOCATION", message, "\"location\":{\"latitude\":\"" + at[0] + "\",\"longitude\":\"" + at[1] + "\"}");
    }

    /** Cards and media are offered side by side (a carousel), the other choices one under another. */
    static String arrangement(KindStep step) {
        return step.choices().stream().anyMatch(c -> c.contains("\"type\":\"CARD\"") || c.contains("\"type\":\"IMAGE\"")) ? "carousel" : "VERTICAL";
    }

    /** A step of the kinds branch: its text, then its choices or its input, and Confirm. */
    static String kindMessage(Session s, KindStep step) {
        List<String> cols = new ArrayList<>(step.choices());
        if (step.input() != null) cols.add("{\"id\":\"i" + (s.messageId + 1) + "\",\"type\":\"INPUT\",\"input\":" + step.input() + "}");
        cols.add("{\"id\":\"submit" + (s.messageId + 1) + "\",\"type\":\"SUBMIT\",\"submit\":{\"text\":\"Send\"}}");
        String text = "{\"arrangement\":\"VERTICAL\",\"columns\":[{\"id\":\"t" + (s.messageId + 1) + "\",\"type\":\"TEXT\",\"text\":{\"text\":\""
                + esc(step.text()) + "\"}}]}";
        String rest = "{\"arrangement\":\"" + arrangement(step) + "\",\"columns\":[" + String.join(",", cols) + "]}";
        return message(s, "out", "LAYOUT", step.text(), "\"layout\":{\"rows\":[" + text + "," + rest + "]}");
    }

    static String stepMessage(Session s) {
        if (KINDS.containsKey(s.step)) return kindMessage(s, KINDS.get(s.step));
        Step st = FLOWS.get(s.flow).get(s.step);
        return layoutMessage(s, "out", st.text().formatted(String.join(", ", s.answers)), st.buttons(), st.inputType());
    }

    static String botAnswer(String question) {
        String[] words = question.toLowerCase(Locale.ROOT).split("\\W+");
        String best = null;
        int bestScore = 0;
        for (String[] a : ARTICLES) {
            int score = 0;
            for (String w : words) if (!w.isEmpty() && (" " + a[0] + " ").contains(" " + w + " ")) score++;
            if (score > bestScore) {
                bestScore = score;
                best = a[1];
            }
        }
        return best != null ? best : "Sorry! I don't have enough info to answer this query.";
    }

    static String layoutMessage(Session s, String direction, String text, List<String[]> buttons, String inputType) {
        List<String> cols = new ArrayList<>();
        if (text != null) cols.add("{\"id\":\"t" + (s.messageId + 1) + "\",\"type\":\"TEXT\",\"text\":{\"text\":\"" + esc(text) + "\"}}");
        for (String[] b : buttons)
            cols.add("{\"id\":\"" + b[0] + "\",\"type\":\"BUTTON\",\"button\":{\"text\":\"" + esc(b[1]) + "\",\"value\":\"" + b[0] + "\",\"action\":\"REPLY\"}}");
        if (inputType != null)
            cols.add("{\"id\":\"i" + (s.messageId + 1) + "\",\"type\":\"INPUT\",\"input\":{\"type\":\"" + inputType
                    + ("FILE".equals(inputType) ? "\",\"accept\":\"image/*\",\"size\":\"5000000" : "") + "\",\"placeholder\":\"Type here\"}}");
        if (!buttons.isEmpty() && "out".equals(direction) || inputType != null)
            cols.add("{\"id\":\"submit" + (s.messageId + 1) + "\",\"type\":\"SUBMIT\",\"submit\":{\"text\":\"Send\"}}");
        String layout = "{\"rows\":[{\"arrangement\":\"VERTICAL\",\"columns\":[" + String.join(",", cols) + "]}]}";
        return message(s, direction, "LAYOUT", text == null ? "" : text, "\"layout\":" + layout);
    }

    static String textMessage(Session s, String direction, String text) {
        return message(s, direction, "TEXT", text, "\"text\":{\"message\":\"" + esc(text) + "\"}");
    }

    static String message(Session s, String direction, String type, String display, String content) {
        return message(s, direction, type, display, content, "in".equals(direction)
                ? "{\"id\":\"visitor_" + s.id + "\",\"name\":\"You\",\"type\":\"END_USER\",\"service\":\"IM_TALK\",\"photoUrl\":\"\"}"
                : "{\"id\":\"" + s.kind + "_" + esc(s.appId) + "\",\"name\":\"Help desk\",\"type\":\"BOT\",\"service\":\"GC_BOT\",\"photoUrl\":\"\"}");
    }

    /** A session's message ids leave room between them, as a real chat server's do: the app keeps an unsent message under the last id + 1. */
    static final int ID_ROOM = 100;

    static String message(Session s, String direction, String type, String display, String content, String actor) {
        s.messageId += ID_ROOM;
        s.index++;
        return "{\"id\":\"" + s.messageId + "\",\"index\":" + s.index + ",\"type\":\"" + type + "\",\"direction\":\"" + direction
                + "\",\"status\":\"SUBMITTED\",\"createdTime\":\"" + Instant.ofEpochMilli(1_700_000_000_000L + s.index * 1000L)
                + "\",\"displayMessage\":\"" + esc(display) + "\",\"actor\":" + actor + "," + content + "}";
    }

    static String sessionJson(Session s, String firstMessage) {
        if (!"flow".equals(s.kind)) s.history.add(firstMessage);
        return "{\"id\":\"" + s.id + "\",\"sessionId\":\"" + s.id + "\",\"scopeId\":\"scope\",\"appId\":\"" + esc(s.appId)
                + "\",\"user\":{\"type\":\"END_USER\",\"wmsId\":\"" + s.wmsId + "\"},\"data\":[" + firstMessage + "]}";
    }

    static String esc(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }

    static String partHeader(String body, String name) {
        for (String line : body.split("\r\n")) if (line.regionMatches(true, 0, name + ":", 0, name.length() + 1)) return line.substring(name.length() + 1).trim();
        return "application/octet-stream";
    }

    static String partFileName(String body) {
        int i = body.indexOf("filename=\"");
        return i < 0 ? "file" : body.substring(i + 10, body.indexOf('"', i + 10));
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] out = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, json == null ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** A small JSON reader for the request bodies: objects, arrays, strings, numbers, true/false/null. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> parse(String json) {
        if (json == null || json.isBlank() || !json.trim().startsWith("{")) return Map.of();
        return (Map<String, Object>) new Object() {
            int i;

            Object value() {
                ws();
                char c = json.charAt(i);
                if (c == '{') {
                    Map<String, Object> m = new LinkedHashMap<>();
                    i++;
                    ws();
                    if (json.charAt(i) == '}') { i++; return m; }
                    while (true) {
                        ws();
                        String k = (String) value();
                        ws();
                        i++;
                        m.put(k, value());
                        ws();
                        if (json.charAt(i++) == '}') return m;
                    }
                }
                if (c == '[') {
                    List<Object> l = new ArrayList<>();
                    i++;
                    ws();
                    if (json.charAt(i) == ']') { i++; return l; }
                    while (true) {
                        l.add(value());
                        ws();
                        if (json.charAt(i++) == ']') return l;
                    }
                }
                if (c == '"') {
                    StringBuilder b = new StringBuilder();
                    i++;
                    while (json.charAt(i) != '"') {
                        char ch = json.charAt(i++);
                        if (ch == '\\') {
                            char e = json.charAt(i++);
                            b.append(switch (e) {
                                case 'n' -> '\n';
                                case 't' -> '\t';
                                case 'u' -> { char u = (char) Integer.parseInt(json.substring(i, i + 4), 16); i += 4; yield u; }
                                default -> e;
                            });
                        } else b.append(ch);
                    }
                    i++;
                    return b.toString();
                }
                int start = i;
                while (i < json.length() && ",}] \n\r\t".indexOf(json.charAt(i)) < 0) i++;
                String word = json.substring(start, i);
                return switch (word) {
                    case "true" -> true;
                    case "false" -> false;
                    case "null" -> null;
                    default -> Double.parseDouble(word);
                };
            }

            void ws() {
                while (i < json.length() && Character.isWhitespace(json.charAt(i))) i++;
            }
        }.value();
    }
}
