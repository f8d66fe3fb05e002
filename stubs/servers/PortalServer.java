// Stand-in for the help-desk portal API that the bundled help-desk SDK calls (<domain>portal/api/...), on 127.0.0.1:18082:
// portal config, JWT sign-in (HS256 JWTs from LoginPageServer), user profiles, attachment uploads, departments with their
// ticket forms, tickets with their threads (replies) and comments, a community (categories, topics, comments, votes),
// the community's users (profiles, follows, points, badges, score boards),
// a knowledge base it holds in two languages (categories with sections, articles with tags, comments and files, related,
// previous and next articles, search, votes, feedback) and a search of all three.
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

    static final int PORT = Integer.getInteger("helpdesk.portal.port", 18082); // another port only for a second copy beside a running one
    /** Shared with LoginPageServer, which signs the JWTs. */
    static final String JWT_SECRET = System.getProperty("helpdesk.jwt.secret", "helpdesk-standin-secret");

    static final AtomicLong ids = new AtomicLong(1000);
    static final Map<String, String> deskKeys = new ConcurrentHashMap<>();          // appId/orgId -> desk key
    static final Map<String, Map<String, Object>> users = new ConcurrentHashMap<>(); // email -> profile
    static final Map<String, String> tokens = new ConcurrentHashMap<>();             // access token -> email
    static final Map<String, Map<String, Object>> attachments = new ConcurrentHashMap<>(); // id -> {id,name,size,owner}
    static final Set<String> attached = ConcurrentHashMap.newKeySet();                        // ids a ticket, reply or post names
    static final Map<String, Map<String, Object>> tickets = new ConcurrentHashMap<>();     // id -> ticket (+ comments)

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/portal/api/", PortalServer::handle);
        // the portal's article style sheet (helpdesk.kb.css.url + support/<kbArticleCSSVersion>/css/zohohc-kb-article-theme.min.css)
        server.createContext("/support/", ex -> send(ex, ex.getRequestURI().getPath().endsWith("/css/zohohc-kb-article-theme.min.css") ? 200 : 404, "text/css",
                "body{font-family:sans-serif;line-height:1.5}img{max-width:100%}table{border-collapse:collapse}td,th{border:1px solid #ccc;padding:4px}".getBytes(StandardCharsets.UTF_8)));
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
            } else if (p.length == 3 && p[0].equals("standin") && p[2].equals("comments") && method.equals("GET")) {
                // read-back for runs and tests: the comments a ticket holds on this stand-in
                Map<String, Object> t = tickets.get(p[1]);
                if (t == null) throw new HttpError(404, "No such ticket");
                result = Map.of("data", t.get("comments"));
            } else if (p.length == 3 && p[0].equals("standin") && p[2].equals("comments") && method.equals("POST")) {
                // an agent's comment on a ticket (the portal's agents work elsewhere): its content is the request's body
                Map<String, Object> t = tickets.get(p[1]);
                if (t == null) throw new HttpError(404, "No such ticket");
                result = addComment(t, Map.of("content", new String(body, StandardCharsets.UTF_8)), "Support agent");
            } else {
                // a file's content is fetched by the url the app builds for it (ZDPAttachmentUtil.getAttachmentImgURL), which names no portal
                if (!(method.equals("GET") && path.endsWith("/content"))) checkDeskKey(query.get("portalId"));
                if (path.equals("oauth/jwt") && method.equals("POST")) {
                    result = exchangeJwt(parseForm(new String(body, StandardCharsets.UTF_8)).get("jwt"));
                } else if (p.length == 3 && p[0].equals("helpCenters") && p[2].equals("preferences") && method.equals("GET")) {
                    // the help center of a portal config (hcId "hc<n>" beside desk key "dk<n>")
                    if (!p[1].startsWith("hc") || !deskKeys.containsValue("dk" + p[1].substring(2))) throw new HttpError(404, "No such help center: " + p[1]);
                    // public, both modules shown, tickets for signed-in users only, the chat guide on
                    result = Map.of("preferences", Map.ofEntries(Map.entry("isArticleUpdatedTimeVisible", true), Map.entry("isArticleAuthorInfoVisible", false),
                            Map.entry("isHelpCenterPublic", true), Map.entry("isKBVisible", true), Map.entry("isForumVisible", true),
                            Map.entry("showSubmitTicketForGuest", false), Map.entry("isZiaBotEnabled", false), Map.entry("isZiaGuideEnabled", true),
                            Map.entry("isAccountTicketsViewable", true),
                            Map.entry("locales", List.of(Map.of("locale", "en", "name", "English"), Map.of("locale", "fr", "name", "Fran\u00e7ais"))), Map.entry("kbArticleCSSVersion", "1"), Map.entry("showFeedbackFormOnDislike", "show"),
                            Map.entry("isTagsVisible", true)));
                } else if (p[0].startsWith("kb")) {
                    result = kb(method, p, query, body);
                } else if (p.length == 4 && p[0].equals("attachments") && p[3].equals("content") && method.equals("GET")) {
                    result = heldAttachment(ex, p[1], p[2]);
                } else if (p[0].equals("scoreBoards") || (p[0].equals("users") && (p.length > 1 || !(query.containsKey("topicId") || query.containsKey("sortBy"))))) {
                    result = people(ex, method, p, query); // a user's profile, follows, achievement, badges, score board; my followed users
                } else if (p[0].startsWith("community") || (path.equals("users") && method.equals("GET"))) {
                    result = community(ex, method, p, query, body);
                } else if (FORM_PATHS.contains(path) && method.equals("GET")) {
                    result = tickets(method, p, query, body, null); // the add-ticket form is for guests too
                } else if (path.equals("guestTickets") && method.equals("POST")) {
                    Map<String, Object> ticket = json(body);
                    if (!(ticket.get("email") instanceof String) || !((String) ticket.get("email")).contains("@")) throw new HttpError(400, "email is required");
                    result = createTicket(ticket, (String) ticket.get("email"));
                } else {
                    String email = userOf(ex);
                    if (path.equals("myProfile") && method.equals("POST")) result = Map.of("userDetails", users.get(email));
                    else if (path.equals("myProfile") && method.equals("GET")) result = users.get(email);
                    else if (path.equals("uploads") && method.equals("POST")) result = upload(ex, body, email);
                    else if (p.length == 2 && (p[0].equals("uploads") || p[0].equals("attachments")) && method.equals("DELETE")) result = deleteUpload(p[1], email);
                    else if (path.equals("search") && method.equals("GET")) result = search(query, email);
                    else if (path.equals("accounts") && method.equals("GET")) result = Map.of("data", page(accountsOf(query), query));
                    else result = tickets(method, p, query, body, email);
                }
            }
            if (result instanceof Bytes) send(ex, 200, "application/octet-stream", ((Bytes) result).bytes);
            else send(ex, 200, toJson(result));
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
            u.put("joiningTime", Instant.now().toString());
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
        for (Object id : (List<?>) ids) attached.add(String.valueOf(id));
        return out;
    }

    static Object deleteUpload(String id, String email) throws HttpError {
        Map<String, Object> a = attachments.get(id);
        if (a == null || !email.equals(a.get("owner"))) throw new HttpError(404, "No such attachment: " + id);
        if (attached.contains(id)) throw new HttpError(400, "The file is attached to a post");
        attachments.remove(id);
        return Map.of();
    }

    // departments, each with one layout whose form has two sections
    static final List<Map<String, Object>> departments = List.of(
            Map.of("id", "2001", "name", "Game support", "nameInCustomerPortal", "Game support", "isDefault", true),
            Map.of("id", "2002", "name", "Billing", "nameInCustomerPortal", "Payments and purchases", "isDefault", false));

    static Map<String, Object> layoutOf(String departmentId) {
        return Map.of("id", "3" + departmentId.substring(1), "layoutName", "Standard", "departmentId", departmentId, "isDefaultLayout", true);
    }

    static Map<String, Object> field(String id, String apiName, String label, String type, boolean mandatory, List<String> values) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("id", id);
        f.put("apiName", apiName);
        f.put("name", apiName);
        f.put("displayLabel", label);
        f.put("type", type);
        f.put("isMandatory", mandatory);
        f.put("isCustomField", false);
        f.put("isReadOnly", false);
        f.put("maxLength", type.equals("Text") ? 255 : 65535);
        if (values != null) f.put("allowedValues", values);
        return f;
    }

    static List<Map<String, Object>> sectionsOf(String layoutId) {
        return List.of(
                Map.of("id", layoutId + "1", "sectionName", "Ticket information", "fields", List.of(
                        field("4001", "subject", "Subject", "Text", true, null),
                        field("4002", "description", "Description", "Textarea", false, null))),
                Map.of("id", layoutId + "2", "sectionName", "Additional information", "fields", List.of(
                        field("4003", "priority", "Priority", "Picklist", false, List.of("Low", "Medium", "High")),
                        customField("4004", "cf_game_version", "Game version"),
                        nestedField("4005", "cf_device", "Device", List.of("Android::Phone", "Android::Tablet", "iOS::iPhone", "iOS::iPad", "Other")))));
    }

    /** A pick list of the portal's own whose values are paths of levels ("Android::Tablet"). */
    static Map<String, Object> nestedField(String id, String apiName, String label, List<String> paths) {
        Map<String, Object> f = customField(id, apiName, label);
        f.put("type", "Picklist");
        f.put("allowedValues", paths);
        f.put("isNested", true);
        return f;
    }

    /** A text field of the portal's own (its value travels in the ticket's "cf", and is kept in its customFields). */
    static Map<String, Object> customField(String id, String apiName, String label) {
        Map<String, Object> f = field(id, apiName, label, "Text", false, null);
        f.put("isCustomField", true);
        return f;
    }

    /** The status field (not on the form): each status and the state it maps to. */
    static Map<String, Object> statusField() {
        Map<String, Object> f = field("4000", "status", "Status", "Picklist", false, List.of("Open", "On Hold", "Closed"));
        f.put("statusMapping", List.of(Map.of("name", "Open", "mappingValue", "Open"), Map.of("name", "On Hold", "mappingValue", "On Hold"),
                Map.of("name", "Closed", "mappingValue", "Closed")));
        return f;
    }

    /** The department and layout named in the params; unknown ones are refused. */
    static String[] departmentLayout(String departmentId, String layoutId) throws HttpError {
        Map<String, Object> d = null;
        for (Map<String, Object> x : departments) if (x.get("id").equals(departmentId)) d = x;
        if (d == null) throw new HttpError(400, "Unknown departmentId: " + departmentId);
        String layout = (String) layoutOf(departmentId).get("id");
        if (layoutId != null && !layoutId.equals(layout)) throw new HttpError(400, "Unknown layoutId: " + layoutId);
        return new String[]{departmentId, layout};
    }

    static final Set<String> FORM_PATHS = Set.of("departments", "layouts", "ticketFields", "ticketForm", "layoutRules", "validationRules", "ticketTemplates");

    static Object tickets(String method, String[] p, Map<String, String> q, byte[] body, String email) throws HttpError {
        String path = String.join("/", p);
        if (method.equals("GET") && path.equals("departments")) return Map.of("data", departments);
        if (method.equals("GET") && path.equals("layouts")) {
            return Map.of("data", List.of(layoutOf(departmentLayout(q.get("departmentId"), null)[0])));
        }
        if (method.equals("GET") && (path.equals("ticketFields") || path.equals("ticketForm"))) {
            String[] dl = departmentLayout(q.get("departmentId"), q.get("layoutId"));
            List<Map<String, Object>> sections = sectionsOf(dl[1]);
            if (path.equals("ticketForm")) return Map.of("form", Map.of("layoutId", dl[1], "sections", sections));
            List<Object> fields = new ArrayList<>();
            for (Map<String, Object> section : sections) fields.addAll((List<?>) section.get("fields"));
            fields.add(statusField());
            return Map.of("data", fields);
        }
        // the stand-in's layouts have no rules or templates
        if (method.equals("GET") && (path.equals("layoutRules") || path.equals("validationRules"))) return Map.of("data", List.of());
        if (method.equals("GET") && path.equals("ticketTemplates")) return List.of();
        if (method.equals("POST") && path.equals("tickets")) return createTicket(json(body), email);
        if (method.equals("GET") && (path.equals("tickets") || path.equals("tickets/search"))) {
            if (path.equals("tickets/search") && (q.get("searchStr") == null || q.get("searchStr").isBlank())) throw new HttpError(400, "searchStr is required");
            if (path.equals("tickets/search")) return Map.of("data", page(sorted(ticketsOf(email, q), q), q));
            return Map.of("data", page(ticketsOf(email, q), q));
        }
        if (method.equals("PATCH") && p.length == 2 && p[0].equals("threads")) return updateThread(p[1], json(body), email);
        if (method.equals("DELETE") && p.length == 3 && p[0].equals("comments")) return deleteComment(p[1], p[2], email);
        if (!p[0].equals("tickets") || p.length < 2) throw new HttpError(404, "No such API: " + method + " " + path);
        Map<String, Object> t = ticket(p[1], email);
        if (p.length == 2 && method.equals("GET")) return publicView(t);
        if (p.length == 2 && method.equals("PATCH")) return updateTicket(t, json(body));
        if (p.length == 3 && p[2].equals("comments") && method.equals("POST")) return addComment(t, json(body), email);
        if (p.length == 4 && p[2].equals("comments") && method.equals("PATCH")) return updateComment(t, p[3], json(body));
        if (p.length == 3 && p[2].equals("threads") && method.equals("POST")) return addThread(t, json(body), email);
        if (p.length == 3 && p[2].equals("threads") && method.equals("GET")) return Map.of("data", page((List<Object>) t.get("threads"), q));
        if (p.length == 4 && p[2].equals("threads") && method.equals("GET")) return threadOf(t, p[3]);
        if (p.length == 3 && p[2].equals("conversations") && method.equals("GET")) return Map.of("data", page(conversation(t), q));
        if (p.length == 3 && p[2].equals("attachments") && method.equals("GET")) return Map.of("data", t.get("attachments"));
        if (method.equals("GET") && p[p.length - 1].equals("content") && p[p.length - 3].equals("attachments")) {
            // tickets/{t}/threads/{th}/attachments/{a}/content and .../comments/{c}/...
            // and the ticket's own, tickets/{t}/attachments/{a}/content
            Object holder = p.length == 7 && p[2].equals("threads") ? threadOf(t, p[3])
                    : p.length == 7 && p[2].equals("comments") ? commentIn((List<Object>) t.get("comments"), p[3]) : p.length == 5 ? t : null;
            if (holder == null) throw new HttpError(404, "No such API: " + method + " " + path);
            return fileOf((Map<String, Object>) holder, p[p.length - 2]);
        }
        if (p.length == 3 && p[2].equals("resolution") && method.equals("GET")) return Map.of(); // no agent resolves here
        throw new HttpError(404, "No such API: " + method + " " + path);
    }

    static Object createTicket(Map<String, Object> body, String email) throws HttpError {
        if (!(body.get("subject") instanceof String) || ((String) body.get("subject")).isBlank()) throw new HttpError(400, "subject is required");
        if (body.get("departmentId") != null) {
            String[] dl = departmentLayout(String.valueOf(body.get("departmentId")), (String) body.get("layoutId"));
            body.put("layoutId", dl[1]);
        }
        Map<String, Object> t = new LinkedHashMap<>(body);
        String id = String.valueOf(ids.incrementAndGet());
        t.put("id", id);
        t.put("ticketNumber", String.valueOf(tickets.size() + 1));
        t.put("email", email);
        t.put("status", "Open");
        t.put("createdTime", Instant.now().toString());
        t.put("attachments", attachmentsOf(body.get("uploads"), email)); // the form names its uploads so
        t.remove("uploads");
        t.put("customFields", new LinkedHashMap<>());
        keepCustomFields(t);
        t.put("comments", Collections.synchronizedList(new ArrayList<>()));
        t.put("threads", Collections.synchronizedList(new ArrayList<>()));
        // the description is the ticket's first thread
        if (body.get("description") instanceof String && !((String) body.get("description")).isBlank()) {
            addThread(t, Map.of("content", body.get("description")), email);
        }
        tickets.put(id, t);
        return publicView(t);
    }

    static Object updateTicket(Map<String, Object> t, Map<String, Object> body) throws HttpError {
        for (String key : List.of("id", "ticketNumber", "email", "createdTime", "comments", "threads", "attachments")) {
            if (body.containsKey(key)) throw new HttpError(400, key + " cannot be changed");
        }
        if (body.containsKey("status") && !List.of("Open", "On Hold", "Closed").contains(body.get("status"))) {
            throw new HttpError(400, "Unknown status: " + body.get("status"));
        }
        synchronized (t) {
            t.putAll(body);
            keepCustomFields(t);
            t.put("modifiedTime", Instant.now().toString());
        }
        return publicView(t);
    }

    /** The custom fields a request sends ("cf") join the ticket's customFields. */
    static void keepCustomFields(Map<String, Object> t) {
        Object cf = t.remove("cf");
        if (cf instanceof Map) ((Map<String, Object>) t.get("customFields")).putAll((Map<String, Object>) cf);
    }

    static Object addThread(Map<String, Object> t, Map<String, Object> body, String email) throws HttpError {
        if (!(body.get("content") instanceof String) || ((String) body.get("content")).isBlank()) throw new HttpError(400, "content is required");
        Map<String, Object> th = new LinkedHashMap<>();
        th.put("id", String.valueOf(ids.incrementAndGet()));
        th.put("type", "thread");
        th.put("content", body.get("content"));
        th.put("summary", ((String) body.get("content")).replaceAll("<[^>]*>", ""));
        th.put("isDraft", Boolean.TRUE.equals(body.get("isDraft")));
        th.put("direction", "in");
        th.put("responder", Map.of("name", email)); // the thread's author, as the user signed in, from the help centre
        th.put("channel", "WEB");
        th.put("createdTime", Instant.now().toString());
        th.put("attachments", attachmentsOf(body.get("uploads"), email));
        th.put("ticketId", t.get("id"));
        ((List<Object>) t.get("threads")).add(th);
        t.put("modifiedTime", th.get("createdTime"));
        return th;
    }

    static Map<String, Object> threadOf(Map<String, Object> t, String threadId) throws HttpError {
        synchronized (t.get("threads")) {
            for (Object o : (List<?>) t.get("threads")) if (threadId.equals(((Map<?, ?>) o).get("id"))) return (Map<String, Object>) o;
        }
        throw new HttpError(404, "No such thread: " + threadId);
    }

    /** Only a draft reply changes; isDraft false sends it. */
    static Object updateThread(String threadId, Map<String, Object> body, String email) throws HttpError {
        for (Map<String, Object> t : tickets.values()) {
            if (!email.equals(t.get("email"))) continue;
            Map<String, Object> th;
            try { th = threadOf(t, threadId); } catch (HttpError notHere) { continue; }
            if (!Boolean.TRUE.equals(th.get("isDraft"))) throw new HttpError(400, "Only a draft reply can be changed");
            if (body.containsKey("content")) {
                if (!(body.get("content") instanceof String) || ((String) body.get("content")).isBlank()) throw new HttpError(400, "content is required");
                th.put("content", body.get("content"));
                th.put("summary", ((String) body.get("content")).replaceAll("<[^>]*>", ""));
            }
            if (Boolean.FALSE.equals(body.get("isDraft"))) {
                th.put("isDraft", false);
                th.put("createdTime", Instant.now().toString());
            }
            return th;
        }
        throw new HttpError(404, "No such thread: " + threadId);
    }

    /** The content of a file a ticket of the user, or a topic, holds. */
    static Object heldAttachment(HttpExchange ex, String holderId, String attachmentId) throws HttpError {
        String email = ex.getRequestHeaders().getFirst("Authorization") == null ? null : userOf(ex);
        Map<String, Object> t = tickets.get(holderId);
        if (t != null && email != null && email.equals(t.get("email"))) return fileOf(t, attachmentId);
        return fileOf(topicOf(holderId, email), attachmentId);
    }

    static Bytes fileOf(Map<String, Object> holder, String attachmentId) throws HttpError {
        List<?> held = (List<?>) holder.get("attachments");
        if (held != null) for (Object a : held) {
            if (attachmentId.equals(((Map<?, ?>) a).get("id"))) return new Bytes((byte[]) attachments.get(attachmentId).get("bytes"));
        }
        throw new HttpError(404, "No such attachment: " + attachmentId);
    }

    /** A comment of the user's ticket, or the user's own comment on a topic. */
    static Object deleteComment(String holderId, String commentId, String email) throws HttpError {
        Map<String, Object> t = tickets.get(holderId);
        if (t != null && email.equals(t.get("email"))) {
            List<Object> comments = (List<Object>) t.get("comments");
            if (!comments.remove(commentIn(comments, commentId))) throw new HttpError(404, "No such comment: " + commentId);
            return Map.of();
        }
        return deleteComment((List<Object>) topicOf(holderId, email).get("comments"), commentId, users.get(email));
    }

    static Object updateComment(Map<String, Object> t, String commentId, Map<String, Object> body) throws HttpError {
        if (!(body.get("content") instanceof String) || ((String) body.get("content")).isBlank()) throw new HttpError(400, "content is required");
        synchronized (t.get("comments")) {
            for (Object o : (List<?>) t.get("comments")) {
                Map<String, Object> c = (Map<String, Object>) o;
                if (!commentId.equals(c.get("id"))) continue;
                c.put("content", body.get("content"));
                c.put("modifiedTime", Instant.now().toString());
                return c;
            }
        }
        throw new HttpError(404, "No such comment: " + commentId);
    }

    /** Threads (drafts too) and comments, newest first. */
    static List<Object> conversation(Map<String, Object> t) {
        List<Map<String, Object>> all = new ArrayList<>();
        synchronized (t.get("threads")) { for (Object o : (List<?>) t.get("threads")) all.add((Map<String, Object>) o); }
        synchronized (t.get("comments")) { for (Object o : (List<?>) t.get("comments")) all.add((Map<String, Object>) o); }
        all.sort(Comparator.comparing((Map<String, Object> m) -> Instant.parse((String) (m.containsKey("commentedTime") ? m.get("commentedTime") : m.get("createdTime"))))
                .thenComparing(m -> Long.parseLong((String) m.get("id"))).reversed());
        return new ArrayList<>(all);
    }

    static Map<String, Object> ticket(String id, String email) throws HttpError {
        Map<String, Object> t = tickets.get(id);
        if (t == null || !email.equals(t.get("email"))) throw new HttpError(404, "No such ticket: " + id);
        return t;
    }

    /** The accounts every player is a contact of; startsWith filters their names. */
    static final List<Map<String, Object>> accounts = List.of(Map.of("id", "5001", "accountName", "Players' guild"), Map.of("id", "5002", "accountName", "Beta testers"));

    static List<Object> accountsOf(Map<String, String> q) {
        List<Object> found = new ArrayList<>();
        for (Map<String, Object> a : accounts) {
            if (q.get("startsWith") == null || ((String) a.get("accountName")).toLowerCase().startsWith(q.get("startsWith").toLowerCase())) found.add(a);
        }
        return found;
    }

    /** The user's tickets, newest first; status (comma-separated, "All" for any), departmentId, accountId and searchStr (in the
     *  subject) filter; type Alltickets adds the tickets of the user's accounts (anyone's, as the user is a contact of each). */
    static List<Object> ticketsOf(String email, Map<String, String> q) {
        String status = q.getOrDefault("status", "All");
        String word = q.get("searchStr") == null ? null : q.get("searchStr").trim().toLowerCase();
        boolean accountsTickets = "Alltickets".equals(q.get("type"));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> t : tickets.values()) {
            if (!email.equals(t.get("email")) && !(accountsTickets && t.get("accountId") != null)) continue;
            if (q.get("accountId") != null && !q.get("accountId").equals(String.valueOf(t.get("accountId")))) continue;
            // the screens name a status in lower case without spaces ("open", "onhold")
            if (!status.equalsIgnoreCase("All") && !Arrays.asList(status.toLowerCase().replace(" ", "").split(",")).contains(((String) t.get("status")).toLowerCase().replace(" ", ""))) continue;
            if (q.get("departmentId") != null && !q.get("departmentId").equals(String.valueOf(t.get("departmentId")))) continue;
            if (word != null && !((String) t.get("subject")).toLowerCase().contains(word)) continue;
            found.add(publicView(t));
        }
        found.sort(Comparator.comparing((Map<String, Object> t) -> Long.parseLong((String) t.get("id"))).reversed());
        return new ArrayList<>(found);
    }

    /** Tickets found by searchStr in sortBy's order: -createdTime and -modifiedTime newest first, else (relevance) those whose
     *  subject holds the word nearer its start first. */
    static List<Object> sorted(List<Object> found, Map<String, String> q) {
        String word = q.get("searchStr").trim().toLowerCase();
        String sortBy = q.getOrDefault("sortBy", "relevance");
        Comparator<Object> order = sortBy.equals("-createdTime") || sortBy.equals("-modifiedTime")
                ? Comparator.comparing((Object t) -> Instant.parse((String) ((Map<String, Object>) t).getOrDefault(sortBy.substring(1), ((Map<String, Object>) t).get("createdTime")))).reversed()
                : Comparator.comparing((Object t) -> ((String) ((Map<String, Object>) t).get("subject")).toLowerCase().indexOf(word));
        found.sort(order);
        return found;
    }

    /** The global search: the articles, published topics and the user's tickets whose title or subject holds searchStr, in the
     *  modules searchModule names (SOLUTIONS, COMMUNITY, CASES), each hit marked with its module; paged by from and limit. */
    static Object search(Map<String, String> q, String email) throws HttpError {
        String word = q.get("searchStr") == null ? "" : q.get("searchStr").trim().toLowerCase();
        if (word.isEmpty()) throw new HttpError(400, "searchStr is required");
        List<String> modules = Arrays.asList(q.getOrDefault("searchModule", "").split(","));
        List<Object> found = new ArrayList<>();
        if (modules.contains("SOLUTIONS")) synchronized (kbArticles) {
            for (Map<String, Object> a : kbArticles.values()) {
                if (!((String) a.get("title")).toLowerCase().contains(word)) continue;
                Map<String, Object> v = kbListView(a);
                v.put("module", "Solutions");
                found.add(v);
            }
        }
        if (modules.contains("COMMUNITY")) for (Map<String, Object> t : topics.values()) {
            if (!"PUBLISHED".equals(t.get("status")) || !((String) t.get("subject")).toLowerCase().contains(word)) continue;
            Map<String, Object> v = topicView(t, email);
            v.put("module", "Community");
            found.add(v);
        }
        if (modules.contains("CASES")) for (Object o : ticketsOf(email, Map.of("searchStr", word))) {
            Map<String, Object> v = (Map<String, Object>) o;
            // every thread and edit here is the user's, so the last change (else the creation) is the customer's last response
            v.put("customerResponseTime", v.getOrDefault("modifiedTime", v.get("createdTime")));
            v.put("module", "tickets");
            found.add(v);
        }
        return Map.of("data", page(found, q));
    }

    static Map<String, Object> publicView(Map<String, Object> t) {
        Map<String, Object> v;
        synchronized (t) { v = new LinkedHashMap<>(t); }
        v.remove("comments");
        v.remove("threads");
        v.put("commentCount", String.valueOf(((List<?>) t.get("comments")).size()));
        v.put("threadCount", String.valueOf(((List<?>) t.get("threads")).size()));
        return v;
    }

    static Object addComment(Map<String, Object> t, Map<String, Object> body, String email) throws HttpError {
        if (!(body.get("content") instanceof String)) throw new HttpError(400, "content is required");
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", String.valueOf(ids.incrementAndGet()));
        c.put("type", "comment");
        c.put("content", body.get("content"));
        c.put("commentedTime", Instant.now().toString());
        c.put("modifiedTime", c.get("commentedTime"));
        c.put("commenterName", email); // the user signed in, or the agent
        c.put("commenterId", users.containsKey(email) ? users.get(email).get("id") : "agent");
        c.put("attachments", attachmentsOf(body.get("attachmentIds"), email));
        ((List<Object>) t.get("comments")).add(c);
        return c;
    }

    // ---- knowledge base (public): categories with sections, articles, search, votes, feedback ----

    static final Map<String, Map<String, Object>> kbCategories = new LinkedHashMap<>(); // id -> category, seeded below
    static final Map<String, Map<String, Object>> kbArticles = new LinkedHashMap<>();   // id -> article, votes counted on it
    static final List<Object> kbFeedback = Collections.synchronizedList(new ArrayList<>());
    static final Map<String, List<Object>> kbComments = new ConcurrentHashMap<>();        // article id -> its comments

    static {
        String start = kbCategory("Getting started", "First steps in the game", null, "en");
        String controls = kbCategory("Controls", "Touch controls and settings", start, "en");
        String account = kbCategory("Account and purchases", "Sign-in, saved games and purchases", null, "en");
        kbArticle(start, "Starting a new game", "<p>Tap <b>Play</b> on the title screen and choose an empty slot.</p>");
        kbArticle(start, "Saving your progress", "<p>The game saves at every checkpoint and when you leave it.</p>");
        String changing = kbArticle(controls, "Changing the controls", "<p>Open <b>Settings</b>, then <b>Controls</b>, to move or resize the buttons.</p>");
        kbAttachment(changing, "controls-layout.png", png(0xFF2E7D32));
        kbAttachment(changing, "controls-sheet.pdf", ("%PDF-1.4\n1 0 obj << /Type /Catalog >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
        String restoring = kbArticle(account, "Restoring purchases", "<p>Sign in with the account you bought with, then tap <b>Restore</b> in the shop.</p>",
                "account", "purchases");
        kbArticle(account, "Moving your progress to a new device", "<p>Sign in on both devices with the same account.</p>", "account", "progress");
        kbComment(restoring, "Sam Rivera", "Signing out and in again brought my items back.");
        kbComment(restoring, "Alex Kim", "Restore found nothing until I chose the same store account.");
        // the help centre's second language (preferences list both), with categories and articles of its own
        String debut = kbCategory("Premiers pas", "Les d\u00e9buts dans le jeu", null, "fr");
        String compte = kbCategory("Compte et achats", "Connexion, sauvegardes et achats", null, "fr");
        kbArticle(debut, "Commencer une partie", "<p>Touchez <b>Jouer</b> sur l'\u00e9cran titre, puis choisissez un emplacement libre.</p>");
        kbArticle(compte, "Restaurer ses achats", "<p>Connectez-vous avec le compte de l'achat, puis touchez <b>Restaurer</b> dans la boutique.</p>");
    }

    static String kbCategory(String name, String description, String parentId, String locale) {
        Map<String, Object> c = new LinkedHashMap<>();
        String id = String.valueOf(ids.incrementAndGet());
        c.put("id", id);
        c.put("name", name);
        c.put("description", description);
        c.put("locale", locale);
        c.put("parentCategoryId", parentId);
        c.put("rootCategoryId", parentId == null ? id : kbCategories.get(parentId).get("rootCategoryId"));
        c.put("permalink", name.toLowerCase().replaceAll("[^a-z0-9]+", "-"));
        kbCategories.put(id, c);
        return id;
    }

    static String kbArticle(String categoryId, String title, String answer, String... tags) {
        Map<String, Object> a = new LinkedHashMap<>();
        String id = String.valueOf(ids.incrementAndGet());
        Map<String, Object> category = kbCategories.get(categoryId);
        a.put("id", id);
        a.put("title", title);
        a.put("summary", answer.replaceAll("<[^>]*>", ""));
        a.put("answer", answer);
        a.put("locale", category.get("locale"));
        a.put("categoryId", categoryId);
        a.put("rootCategoryId", category.get("rootCategoryId"));
        a.put("category", Map.of("id", categoryId, "name", category.get("name")));
        a.put("permalink", title.toLowerCase().replaceAll("[^a-z0-9]+", "-"));
        a.put("webUrl", "http://127.0.0.1:" + PORT + "/portal/kb/articles/" + a.get("permalink"));
        a.put("createdTime", Instant.parse("2026-01-01T00:00:00Z").plusSeconds(3600L * kbArticles.size()).toString());
        a.put("likeCount", 0L);
        a.put("dislikeCount", 0L);
        a.put("tags", List.of(tags));
        kbArticles.put(id, a);
        return id;
    }

    /** A file the article holds (public, as the article). */
    static void kbAttachment(String articleId, String name, byte[] bytes) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", String.valueOf(ids.incrementAndGet()));
        info.put("name", name);
        info.put("size", String.valueOf(bytes.length));
        attachments.put((String) info.get("id"), Map.of("info", info, "owner", "", "bytes", bytes));
        ((List<Object>) kbArticles.get(articleId).computeIfAbsent("attachments", k -> new ArrayList<>())).add(info);
    }

    /** A 64x64 picture of one colour (ARGB), as PNG. */
    static byte[] png(int argb) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, argb);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try { javax.imageio.ImageIO.write(image, "png", out); } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
        return out.toByteArray();
    }

    /** A reader's plain-text comment on the article, an hour after the last. */
    static void kbComment(String articleId, String name, String content) {
        List<Object> comments = kbComments.computeIfAbsent(articleId, k -> Collections.synchronizedList(new ArrayList<>()));
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", String.valueOf(ids.incrementAndGet()));
        c.put("content", content);
        c.put("contentType", "plainText");
        c.put("commentedTime", Instant.parse("2026-02-01T00:00:00Z").plusSeconds(3600L * comments.size()).toString());
        c.put("commenter", Map.of("id", String.valueOf(ids.incrementAndGet()), "name", name));
        comments.add(c);
    }

    static Object kb(String method, String[] p, Map<String, String> q, byte[] body) throws HttpError {
        String path = String.join("/", p);
        String locale = q.getOrDefault("locale", "en"); // lists hold the categories and articles of one language, the primary by default
        if (method.equals("GET") && path.equals("kbCategories")) {
            List<Object> roots = new ArrayList<>();
            for (Map<String, Object> c : kbCategories.values()) if (c.get("parentCategoryId") == null && locale.equals(c.get("locale"))) roots.add(kbSummary(c));
            return Map.of("data", page(roots, q));
        }
        if (method.equals("GET") && path.equals("kbRootCategories")) {
            List<Object> roots = new ArrayList<>();
            for (Map<String, Object> c : kbCategories.values()) if (c.get("parentCategoryId") == null && locale.equals(c.get("locale"))) roots.add(kbTree(c));
            return Map.of("child", roots);
        }
        if (method.equals("GET") && p.length == 2 && p[0].equals("kbCategories")) return kbTree(kbCategoryOf(p[1]));
        if (method.equals("GET") && path.equals("kbArticles")) {
            String categoryId = q.get("categoryId");
            boolean children = "true".equals(q.get("includeChildCategoryArticles"));
            Map<String, Object> related = q.get("relatedTo") == null ? null : kbArticleOf(q.get("relatedTo"));
            if (related != null) categoryId = (String) related.get("categoryId");
            Map<String, Object> topic = q.get("relatedToTopic") == null ? null : topics.get(q.get("relatedToTopic"));
            if (q.get("relatedToTopic") != null && topic == null) throw new HttpError(404, "No such topic: " + q.get("relatedToTopic"));
            List<Map<String, Object>> found = new ArrayList<>();
            synchronized (kbArticles) {
                for (Map<String, Object> a : kbArticles.values()) {
                    String in = (String) a.get("categoryId");
                    if (!locale.equals(a.get("locale"))) continue;
                    if (categoryId != null && !(children ? kbUnder(in, categoryId) : in.equals(categoryId))) continue;
                    if (a == related) continue;
                    if (topic != null && !sharesAWord((String) topic.get("subject"), (String) a.get("title"))) continue;
                    if (q.get("tag") != null && !((List<?>) a.get("tags")).contains(q.get("tag"))) continue;
                    found.add(kbListView(a));
                }
            }
            String sortBy = q.getOrDefault("sortBy", "-createdTime");
            String key = sortBy.replace("-", "");
            Comparator<Map<String, Object>> order = Comparator.comparing(a -> String.valueOf(a.get(key)));
            if (key.endsWith("Count")) order = Comparator.comparingLong(a -> (Long) a.get(key));
            found.sort(sortBy.startsWith("-") ? order.reversed() : order);
            return Map.of("data", page(new ArrayList<>(found), q));
        }
        if (method.equals("GET") && path.equals("kbArticles/search")) {
            String word = q.get("searchStr");
            if (word == null || word.isBlank()) throw new HttpError(400, "searchStr is required");
            String categoryId = q.get("categoryId");
            if (categoryId != null) kbCategoryOf(categoryId);
            List<Object> found = new ArrayList<>();
            synchronized (kbArticles) {
                for (Map<String, Object> a : kbArticles.values()) {
                    if (categoryId != null && !kbUnder((String) a.get("categoryId"), categoryId)) continue;
                    if (!locale.equals(a.get("locale"))) continue;
                    if (((String) a.get("title")).toLowerCase().contains(word.trim().toLowerCase())) found.add(kbListView(a));
                }
            }
            return Map.of("data", page(found, q));
        }
        if (method.equals("GET") && path.equals("kbArticleByPermalink")) {
            synchronized (kbArticles) {
                for (Map<String, Object> a : kbArticles.values()) if (a.get("permalink").equals(q.get("permalink"))) return new LinkedHashMap<>(a);
            }
            throw new HttpError(404, "No such article: " + q.get("permalink"));
        }
        if (method.equals("GET") && p.length == 4 && p[0].equals("kbArticles") && p[2].equals("locale")) {
            synchronized (kbArticles) { return new LinkedHashMap<>(kbArticleOf(p[1])); }
        }
        if (method.equals("GET") && p.length == 7 && p[0].equals("kbArticles") && p[6].equals("content")) {
            synchronized (kbArticles) { return fileOf(kbArticleOf(p[1]), p[5]); }
        }
        if (method.equals("GET") && p.length == 5 && p[0].equals("kbArticles") && p[4].equals("comments")) {
            kbArticleOf(p[1]);
            // newest first (sortBy -commentedTime, the only order asked for); the stand-in takes no new ones
            List<Object> comments = new ArrayList<>(kbComments.getOrDefault(p[1], List.of()));
            Collections.reverse(comments);
            return Map.of("data", page(comments, q));
        }
        if (method.equals("GET") && p.length == 5 && p[0].equals("kbArticles") && p[2].equals("kbCategories") && p[4].equals("prevNext")) {
            // the articles of the category before the article (nearest last) and after it, in the order they were written
            Map<String, Object> article = kbArticleOf(p[1]);
            kbCategoryOf(p[3]);
            List<Object> previous = new ArrayList<>(), next = new ArrayList<>();
            boolean after = false;
            synchronized (kbArticles) {
                for (Map<String, Object> a : kbArticles.values()) {
                    if (a == article) after = true;
                    else if (a.get("categoryId").equals(p[3])) (after ? next : previous).add(kbListView(a));
                }
            }
            return Map.of("previousArticles", previous, "nextArticles", next);
        }
        if (method.equals("POST") && p.length == 4 && p[0].equals("kbArticles") && p[2].equals("vote")) {
            if (!p[3].equals("like") && !p[3].equals("dislike")) throw new HttpError(400, "vote is like or dislike");
            synchronized (kbArticles) {
                Map<String, Object> a = kbArticleOf(p[1]);
                a.put(p[3] + "Count", (Long) a.get(p[3] + "Count") + 1);
            }
            return Map.of();
        }
        if (method.equals("POST") && p.length == 4 && p[0].equals("kbArticles") && p[2].equals("feedback")) {
            kbArticleOf(p[1]);
            Map<String, Object> f = json(body);
            if (!(f.get("feedback") instanceof String) || ((String) f.get("feedback")).isBlank()) throw new HttpError(400, "feedback is required");
            f.put("articleId", p[1]);
            f.put("locale", p[3]);
            kbFeedback.add(f);
            return Map.of();
        }
        throw new HttpError(404, "No such API: " + method + " " + path);
    }

    /** Do the two texts share a word of four letters or more? */
    static boolean sharesAWord(String a, String b) {
        Set<String> words = new HashSet<>(Arrays.asList(b.toLowerCase().split("[^a-z0-9]+")));
        for (String w : a.toLowerCase().split("[^a-z0-9]+")) if (w.length() >= 4 && words.contains(w)) return true;
        return false;
    }

    static Map<String, Object> kbCategoryOf(String id) throws HttpError {
        Map<String, Object> c = kbCategories.get(id);
        if (c == null) throw new HttpError(404, "No such category: " + id);
        return c;
    }

    static Map<String, Object> kbArticleOf(String id) throws HttpError {
        Map<String, Object> a = kbArticles.get(id);
        if (a == null) throw new HttpError(404, "No such article: " + id);
        return a;
    }

    /** Is category id the ancestor or one of its sections (at any depth)? */
    static boolean kbUnder(String id, String ancestor) {
        for (String c = id; c != null; c = (String) kbCategories.get(c).get("parentCategoryId")) if (c.equals(ancestor)) return true;
        return false;
    }

    static Map<String, Object> kbListView(Map<String, Object> a) {
        Map<String, Object> v = new LinkedHashMap<>(a);
        v.remove("answer");
        return v;
    }

    static Map<String, Object> kbSummary(Map<String, Object> c) {
        Map<String, Object> v = new LinkedHashMap<>(c);
        long own = 0, all = 0, sections = 0;
        synchronized (kbArticles) {
            for (Map<String, Object> a : kbArticles.values()) {
                if (a.get("categoryId").equals(c.get("id"))) own++;
                if (kbUnder((String) a.get("categoryId"), (String) c.get("id"))) all++;
            }
        }
        for (Map<String, Object> s : kbCategories.values()) if (c.get("id").equals(s.get("parentCategoryId"))) sections++;
        v.put("articlesCount", own);
        v.put("sectionsCount", sections);
        v.put("allArticleCount", all);
        return v;
    }

    static Map<String, Object> kbTree(Map<String, Object> c) {
        Map<String, Object> v = kbSummary(c);
        List<Object> child = new ArrayList<>();
        for (Map<String, Object> s : kbCategories.values()) if (c.get("id").equals(s.get("parentCategoryId"))) child.add(kbTree(s));
        v.put("child", child);
        return v;
    }

    /** from (1-based) and limit (default 50) of a list. */
    static List<Object> page(List<Object> all, Map<String, String> q) {
        int from = Math.max(1, Integer.parseInt(q.getOrDefault("from", "1")));
        int limit = Integer.parseInt(q.getOrDefault("limit", "50"));
        return new ArrayList<>(all.subList(Math.min(from - 1, all.size()), Math.min(from - 1 + limit, all.size())));
    }

    // ---- community: categories with sub-categories, topics, comments with replies, votes, follows ----

    static final Map<String, Map<String, Object>> communityCategories = new LinkedHashMap<>(); // id -> category, seeded below
    static final Map<String, Map<String, Object>> topics = new ConcurrentHashMap<>();          // id -> topic (+ voters, followers, comments)
    static final Map<String, Object> team = Map.of("id", "9000", "name", "Game team");

    static {
        String general = communityCategory("General discussion", "Talk about the game", null, false);
        String tips = communityCategory("Strategy tips", "Share how you play", general, false);
        String bugs = communityCategory("Bug reports", "Something does not work", null, false);
        communityCategory("Announcements", "News from the game team", null, true);
        seedTopic(general, "Welcome to the community", "Say hello and tell us your favourite level.", "DISCUSSION").put("isSticky", true);
        seedTopic(tips, "Best opening moves", "Which moves do you start with?", "QUESTION");
        Map<String, Object> music = seedTopic(bugs, "Music stops after a phone call", "The music does not come back after a call.", "PROBLEM");
        seedComment(music, "Does it come back after a restart of the game?");
        music.put("label", "WORKINGONIT");
        seedTopic(bugs, "Progress lost after the update", "My saved levels are gone since the last update.", "PROBLEM").put("label", "SOLVED");
        seedTopic(bugs, "Post your phone and game version here", "It helps the team find the bugs of each phone.", "DISCUSSION");
        // the team's announcements, pinned (sticky) like the welcome in General discussion
        seedTopic(general, "Community rules", "Be kind, stay on topic, no spoilers in titles.", "ANNOUNCEMENT").put("isSticky", true);
        for (String news : List.of("Season two starts on Friday", "Server maintenance on Tuesday", "New levels every month", "Double points weekend")) {
            seedTopic(general, news, news + ": the details are in the game's news.", "ANNOUNCEMENT").put("isSticky", true);
        }
    }

    static String communityCategory(String name, String description, String parentId, boolean locked) {
        Map<String, Object> c = new LinkedHashMap<>();
        String id = String.valueOf(ids.incrementAndGet());
        c.put("id", id);
        c.put("name", name);
        c.put("description", description);
        c.put("parentCategoryId", parentId);
        c.put("isLocked", locked);
        c.put("permissions", locked ? List.of("VIEW") : List.of("VIEW", "POST", "RESPOND"));
        c.put("followers", Collections.synchronizedSet(new LinkedHashSet<>()));
        communityCategories.put(id, c);
        return id;
    }

    static Map<String, Object> seedTopic(String categoryId, String subject, String content, String type) {
        Map<String, Object> t = newTopic(categoryId, subject, content, type, team);
        t.put("status", "PUBLISHED");
        topics.put((String) t.get("id"), t);
        return t;
    }

    static void seedComment(Map<String, Object> topic, String content) {
        try {
            addTopicComment(topic, (List<Object>) topic.get("comments"), Map.of("content", content), team, null);
        } catch (HttpError e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> newTopic(String categoryId, String subject, String content, String type, Map<String, Object> creator) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("id", String.valueOf(ids.incrementAndGet()));
        t.put("subject", subject);
        t.put("content", content);
        t.put("categoryId", categoryId);
        t.put("type", type);
        t.put("creator", creator);
        t.put("createdTime", Instant.now().toString());
        t.put("permalink", subject.toLowerCase().replaceAll("[^a-z0-9]+", "-") + "-" + t.get("id"));
        t.put("isSticky", false);
        t.put("label", "NOSTATUS"); // the status the team gives a topic
        t.put("isLocked", false);
        t.put("tag", List.of());
        t.put("voters", Collections.synchronizedSet(new LinkedHashSet<>()));
        t.put("followers", Collections.synchronizedSet(new LinkedHashSet<>()));
        t.put("comments", Collections.synchronizedList(new ArrayList<>()));
        return t;
    }

    static Object community(HttpExchange ex, String method, String[] p, Map<String, String> q, byte[] body) throws HttpError {
        String path = String.join("/", p);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String email = auth == null ? null : userOf(ex); // reading is public
        if (method.equals("GET")) {
            if (path.equals("communityCategories")) {
                List<Object> roots = new ArrayList<>();
                for (Map<String, Object> c : communityCategories.values()) if (c.get("parentCategoryId") == null) roots.add(categoryView(c, email));
                return Map.of("data", page(roots, q));
            }
            if (p.length == 2 && p[0].equals("communityCategories")) {
                Map<String, Object> c = communityCategories.get(p[1]);
                if (c == null) throw new HttpError(404, "No such category: " + p[1]);
                return categoryView(c, email);
            }
            if (p.length == 3 && p[0].equals("communityCategories") && p[2].equals("followers")) {
                List<Object> followers = new ArrayList<>();
                for (Object follower : (Set<?>) categoryOf(p[1]).get("followers")) followers.add(users.get(follower));
                return Map.of("data", page(followers, q));
            }
            if (path.equals("communityPreferences")) {
                return Map.of("topicTypes", List.of("QUESTION", "IDEA", "PROBLEM", "DISCUSSION", "ANNOUNCEMENT"), "isCommentReplyEnabled", true);
            }
            if (path.equals("communityTopics") || path.equals("communityTopicsList") || path.equals("communityTopics/mine")) {
                if (path.equals("communityTopics/mine") && email == null) throw new HttpError(401, "Un Authenticated");
                return topicsMatching(path, q, email);
            }
            if (path.equals("communityTopicByPermalink")) {
                for (Map<String, Object> t : topics.values()) {
                    if (t.get("permalink").equals(q.get("permalink")) && visible(t, email)) return topicView(t, email);
                }
                throw new HttpError(404, "No such topic: " + q.get("permalink"));
            }
            if (p.length == 2 && p[0].equals("communityTopics")) return topicView(topicOf(p[1], email), email);
            if (p.length == 7 && p[0].equals("communityTopics") && p[2].equals("comments") && p[6].equals("content")) {
                return fileOf(commentOf(topicOf(p[1], email), p[3]), p[5]);
            }
            if (p.length == 5 && p[0].equals("communityTopics") && p[2].equals("attachments") && p[4].equals("content")) return fileOf(topicOf(p[1], email), p[3]);
            if (p.length == 3 && p[0].equals("communityTopics") && p[2].equals("comments")) {
                Map<String, Object> t = topicOf(p[1], email);
                synchronized (t.get("comments")) { return page(new ArrayList<>((List<?>) t.get("comments")), q); }
            }
            if (path.equals("users")) return Map.of("data", page(communityUsers(q), q));
            throw new HttpError(404, "No such API: " + method + " " + path);
        }
        if (email == null) throw new HttpError(401, "Un Authenticated");
        Map<String, Object> me = users.get(email);
        if (path.equals("communityUploads") && method.equals("POST")) return upload(ex, body, email);
        if (path.equals("communityTopics") && method.equals("POST")) return addTopic(json(body), me, email);
        if (p.length == 3 && p[0].equals("communityCategories") && method.equals("POST") && (p[2].equals("follow") || p[2].equals("unfollow"))) {
            Set<Object> followers = (Set<Object>) categoryOf(p[1]).get("followers");
            if (p[2].equals("follow")) followers.add(email); else followers.remove(email);
            return Map.of();
        }
        if (!p[0].equals("communityTopics") || p.length < 2) throw new HttpError(404, "No such API: " + method + " " + path);
        Map<String, Object> t = topicOf(p[1], email);
        if (p.length == 2 && method.equals("PATCH")) return updateTopic(t, json(body), me, email);
        if (p.length == 3 && method.equals("POST") && p[2].equals("move")) {
            requireAuthor(me, t, "Only its author moves a topic");
            t.put("categoryId", openCategory(json(body).get("categoryId")).get("id"));
            return Map.of();
        }
        if (p.length == 6 && method.equals("DELETE") && p[2].equals("comments") && p[4].equals("replies")) {
            return deleteComment((List<Object>) commentOf(t, p[3]).get("replies"), p[5], me);
        }
        if (p.length == 2 && method.equals("DELETE")) {
            requireAuthor(me, t, "Only its author deletes a topic");
            topics.remove(p[1]);
            return Map.of();
        }
        if (p.length == 3 && method.equals("POST") && p[2].equals("vote")) {
            if (!((Set<Object>) t.get("voters")).add(email)) throw new HttpError(400, "Already voted");
            return Map.of();
        }
        if (p.length == 3 && method.equals("POST") && (p[2].equals("follow") || p[2].equals("unfollow"))) {
            Set<Object> followers = (Set<Object>) t.get("followers");
            if (p[2].equals("follow")) followers.add(email); else followers.remove(email);
            return Map.of();
        }
        if (p.length == 3 && method.equals("POST") && p[2].equals("comments")) return addTopicComment(t, (List<Object>) t.get("comments"), json(body), me, email);
        if (p.length == 5 && method.equals("POST") && p[2].equals("comments") && p[4].equals("replies")) {
            return addTopicComment(t, (List<Object>) commentOf(t, p[3]).get("replies"), json(body), me, email);
        }
        if (method.equals("PATCH") && p.length >= 4 && p[2].equals("comments")) {
            Map<String, Object> c = commentOf(t, p[3]);
            if (p.length == 6 && p[4].equals("replies")) c = commentIn((List<Object>) c.get("replies"), p[5]);
            else if (p.length != 4) throw new HttpError(404, "No such API: " + method + " " + path);
            Map<String, Object> edit = json(body);
            requireAuthor(me, c, "Only its author edits a comment");
            if (!(edit.get("content") instanceof String) || ((String) edit.get("content")).isBlank()) throw new HttpError(400, "content is required");
            c.put("content", edit.get("content"));
            return c;
        }
        throw new HttpError(404, "No such API: " + method + " " + path);
    }

    static Map<String, Object> categoryOf(String id) throws HttpError {
        Map<String, Object> c = communityCategories.get(id);
        if (c == null) throw new HttpError(404, "No such category: " + id);
        return c;
    }

    static Map<String, Object> categoryView(Map<String, Object> c, String email) {
        Map<String, Object> v = new LinkedHashMap<>(c);
        Set<?> followers = (Set<?>) v.remove("followers");
        v.put("followersCount", followers.size());
        v.put("isFollowing", email != null && followers.contains(email));
        long count = 0;
        for (Map<String, Object> t : topics.values()) if (c.get("id").equals(t.get("categoryId")) && "PUBLISHED".equals(t.get("status"))) count++;
        v.put("topicCount", count);
        List<Object> child = new ArrayList<>();
        for (Map<String, Object> s : communityCategories.values()) if (c.get("id").equals(s.get("parentCategoryId"))) child.add(categoryView(s, email));
        v.put("child", child);
        return v;
    }

    static boolean inCategory(String id, String ancestor) {
        for (String c = id; c != null; c = (String) communityCategories.get(c).get("parentCategoryId")) if (c.equals(ancestor)) return true;
        return false;
    }

    /** A draft shows only to its author. */
    static boolean visible(Map<String, Object> t, String email) {
        return "PUBLISHED".equals(t.get("status")) || (email != null && users.get(email) != null
                && users.get(email).get("id").equals(((Map<?, ?>) t.get("creator")).get("id")));
    }

    static Map<String, Object> topicOf(String id, String email) throws HttpError {
        Map<String, Object> t = topics.get(id);
        if (t == null || !visible(t, email)) throw new HttpError(404, "No such topic: " + id);
        return t;
    }

    static Map<String, Object> commentOf(Map<String, Object> t, String id) throws HttpError {
        return commentIn((List<Object>) t.get("comments"), id);
    }

    static Map<String, Object> commentIn(List<Object> comments, String id) throws HttpError {
        synchronized (comments) {
            for (Object o : comments) if (id.equals(((Map<?, ?>) o).get("id"))) return (Map<String, Object>) o;
        }
        throw new HttpError(404, "No such comment: " + id);
    }

    static Map<String, Object> topicView(Map<String, Object> t, String email) {
        Map<String, Object> v = new LinkedHashMap<>(t);
        Set<?> voters = (Set<?>) v.remove("voters");
        Set<?> followers = (Set<?>) v.remove("followers");
        List<?> comments = (List<?>) v.remove("comments");
        v.put("likeCount", voters.size());
        v.put("followersCount", followers.size());
        v.put("commentCount", comments.size());
        v.put("isVoted", email != null && voters.contains(email));
        v.put("isFollowing", email != null && followers.contains(email));
        List<Object> tags = new ArrayList<>();
        for (Object name : (List<?>) t.get("tag")) tags.add(Map.of("name", name)); // a topic's tags are sent as names, shown as tag objects
        v.put("tag", tags);
        return v;
    }

    /** Published topics (communityTopics/mine: the user's own, isDraft=true its drafts), filtered, sorted and paged. */
    static Object topicsMatching(String path, Map<String, String> q, String email) {
        String word = q.get("searchStr") == null ? null : q.get("searchStr").trim().toLowerCase();
        String me = email == null || users.get(email) == null ? null : (String) users.get(email).get("id");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> t : topics.values()) {
            String creator = (String) ((Map<?, ?>) t.get("creator")).get("id");
            if (path.equals("communityTopics/mine")) {
                if (!creator.equals(me) || "true".equals(q.get("isDraft")) != "DRAFT".equals(t.get("status"))) continue;
            } else if (!"PUBLISHED".equals(t.get("status"))) continue;
            if (q.get("categoryId") != null && !inCategory((String) t.get("categoryId"), q.get("categoryId"))) continue;
            if (q.get("userId") != null && !q.get("userId").equals(creator)) continue;
            if (q.get("type") != null && !q.get("type").equalsIgnoreCase((String) t.get("type"))) continue;
            // the status is asked in lower case (answered), kept in upper case (ANSWERED)
            if (q.get("label") != null && !q.get("label").equalsIgnoreCase((String) t.get("label"))) continue;
            if ("true".equals(q.get("isSticky")) && !Boolean.TRUE.equals(t.get("isSticky"))) continue;
            if ("true".equals(q.get("noReplies")) && !((List<?>) t.get("comments")).isEmpty()) continue;
            if (q.get("tagName") != null && !((List<?>) t.get("tag")).contains(q.get("tagName"))) continue;
            if (word != null && !((String) t.get("subject")).toLowerCase().contains(word)) continue;
            found.add(topicView(t, email));
        }
        String sortBy = path.equals("communityTopicsList") ? "commentCount" : q.getOrDefault("sortBy", "createdTime");
        Comparator<Map<String, Object>> order = Comparator.comparing((Map<String, Object> t) -> Long.parseLong((String) t.get("id")));
        if (sortBy.equals("likeCount") || sortBy.equals("commentCount")) {
            order = Comparator.comparing((Map<String, Object> t) -> (Integer) t.get(sortBy)).thenComparing(order);
        }
        // relevance (a search's): the subject that holds the word nearer its start first
        if (sortBy.equals("relevance") && word != null) {
            order = Comparator.comparing((Map<String, Object> t) -> ((String) t.get("subject")).toLowerCase().indexOf(word)).thenComparing(order);
        }
        boolean descending = path.equals("communityTopicsList") || !"false".equals(q.get("isDescending"));
        found.sort(descending ? order.reversed() : order);
        return Map.of("data", page(new ArrayList<>(found), q), "count", found.size());
    }

    static Object addTopic(Map<String, Object> body, Map<String, Object> me, String email) throws HttpError {
        if (!(body.get("subject") instanceof String) || ((String) body.get("subject")).isBlank()) throw new HttpError(400, "A topic needs a title");
        Map<String, Object> c = openCategory(body.get("categoryId"));
        Map<String, Object> t = newTopic((String) c.get("id"), ((String) body.get("subject")).trim(),
                body.get("content") instanceof String ? (String) body.get("content") : "",
                body.get("type") instanceof String ? (String) body.get("type") : "DISCUSSION", Map.of("id", me.get("id"), "name", me.get("name")));
        t.put("status", Boolean.TRUE.equals(body.get("isDraft")) ? "DRAFT" : "PUBLISHED");
        if (body.get("tag") instanceof List) t.put("tag", body.get("tag"));
        t.put("attachments", attachmentsOf(body.get("attachmentIds"), email));
        topics.put((String) t.get("id"), t);
        return topicView(t, email);
    }

    /** Only the author of a topic or comment may change it. */
    static void requireAuthor(Map<String, Object> me, Map<String, Object> item, String refusal) throws HttpError {
        if (!me.get("id").equals(((Map<?, ?>) item.get("creator")).get("id"))) throw new HttpError(403, refusal);
    }

    /** A category that takes topics (known and not locked). */
    static Map<String, Object> openCategory(Object id) throws HttpError {
        Map<String, Object> c = communityCategories.get(String.valueOf(id));
        if (c == null) throw new HttpError(400, "Unknown categoryId: " + id);
        if (Boolean.TRUE.equals(c.get("isLocked"))) throw new HttpError(403, "The category is locked");
        return c;
    }

    /** The author's edit of a topic: the fields given, a title still required. */
    static Object updateTopic(Map<String, Object> t, Map<String, Object> edit, Map<String, Object> me, String email) throws HttpError {
        requireAuthor(me, t, "Only its author edits a topic");
        if (edit.containsKey("subject") && (!(edit.get("subject") instanceof String) || ((String) edit.get("subject")).isBlank())) throw new HttpError(400, "A topic needs a title");
        if (edit.containsKey("categoryId")) t.put("categoryId", openCategory(edit.get("categoryId")).get("id"));
        if (edit.get("subject") instanceof String) t.put("subject", ((String) edit.get("subject")).trim());
        for (String field : List.of("content", "type", "tag")) if (edit.containsKey(field)) t.put(field, edit.get(field));
        if (edit.containsKey("isDraft")) t.put("status", Boolean.TRUE.equals(edit.get("isDraft")) ? "DRAFT" : "PUBLISHED");
        if (edit.containsKey("attachmentIds")) t.put("attachments", attachmentsOf(edit.get("attachmentIds"), email));
        return topicView(t, email);
    }

    /** The author deletes a comment (or a reply) of a topic. */
    static Object deleteComment(List<Object> from, String id, Map<String, Object> me) throws HttpError {
        Map<String, Object> c = commentIn(from, id);
        requireAuthor(me, c, "Only its author deletes a comment");
        from.remove(c);
        return Map.of();
    }

    static Object addTopicComment(Map<String, Object> t, List<Object> to, Map<String, Object> body, Map<String, Object> me, String email) throws HttpError {
        if (Boolean.TRUE.equals(t.get("isLocked")) || !"PUBLISHED".equals(t.get("status"))) throw new HttpError(403, "The topic takes no comments");
        if (!(body.get("content") instanceof String) || ((String) body.get("content")).isBlank()) throw new HttpError(400, "content is required");
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", String.valueOf(ids.incrementAndGet()));
        c.put("content", body.get("content"));
        c.put("status", "PUBLISHED");
        c.put("commentedTime", Instant.now().toString());
        c.put("creator", Map.of("id", me.get("id"), "name", me.get("name")));
        c.put("attachments", attachmentsOf(body.get("attachmentIds"), email));
        if (to == t.get("comments")) c.put("replies", Collections.synchronizedList(new ArrayList<>()));
        to.add(c);
        return c;
    }

    /** topicId: who posted or commented the topic; else everyone by topics and comments posted (sortBy contributions). */
    static List<Object> communityUsers(Map<String, String> q) throws HttpError {
        Map<Object, Map<String, Object>> byId = new LinkedHashMap<>();
        Map<Object, Integer> posts = new HashMap<>();
        for (Map<String, Object> t : topics.values()) {
            if (!"PUBLISHED".equals(t.get("status"))) continue;
            if (q.get("topicId") != null && !q.get("topicId").equals(t.get("id"))) continue;
            if (q.get("categoryId") != null && !inCategory((String) t.get("categoryId"), q.get("categoryId"))) continue;
            List<Map<String, Object>> authors = new ArrayList<>();
            authors.add((Map<String, Object>) t.get("creator"));
            synchronized (t.get("comments")) {
                for (Object o : (List<?>) t.get("comments")) authors.add((Map<String, Object>) ((Map<?, ?>) o).get("creator"));
            }
            for (Map<String, Object> a : authors) {
                byId.putIfAbsent(a.get("id"), a);
                posts.merge(a.get("id"), 1, Integer::sum);
            }
        }
        if (q.get("topicId") != null && byId.isEmpty()) throw new HttpError(404, "No such topic: " + q.get("topicId"));
        List<Map<String, Object>> out = new ArrayList<>(byId.values());
        if ("contributions".equals(q.get("sortBy"))) out.sort(Comparator.comparing((Map<String, Object> u) -> posts.get(u.get("id"))).reversed());
        return new ArrayList<>(out);
    }

    // ---- community users: profiles, follows, points, badges and score boards ----

    static final String opened = Instant.now().toString();                                   // the game team's joining time
    static final Map<String, Set<String>> followedUsers = new ConcurrentHashMap<>();          // email -> ids of the users followed

    /** users/{id} (+ follow, unfollow, gameAchievement, badges), scoreBoards/{userId}, and users: the users I follow. */
    static Object people(HttpExchange ex, String method, String[] p, Map<String, String> q) throws HttpError {
        if (p.length == 1 && method.equals("GET")) {
            List<Object> followed = new ArrayList<>();
            for (String id : followedUsers.getOrDefault(userOf(ex), Set.of())) followed.add(userById(id));
            return Map.of("data", page(followed, q));
        }
        Map<String, Object> user = userById(p[1]);
        if (p.length == 3 && method.equals("POST") && (p[2].equals("follow") || p[2].equals("unfollow"))) {
            String email = userOf(ex);
            if (user.get("id").equals(users.get(email).get("id"))) throw new HttpError(400, "One does not follow oneself");
            Set<String> followed = followedUsers.computeIfAbsent(email, e -> ConcurrentHashMap.newKeySet());
            if (p[2].equals("follow")) followed.add(p[1]); else followed.remove(p[1]);
            return Map.of();
        }
        if (!method.equals("GET")) throw new HttpError(404, "No such API: " + method + " " + String.join("/", p));
        if (p.length == 2 && p[0].equals("users")) return user;
        int[] made = contributions(p[1]);
        if (p.length == 2) return Map.of("data", scoreBoard(made));
        List<Object> badges = new ArrayList<>();
        if (made[0] >= 1) badges.add(Map.of("name", "First topic"));
        if (made[0] >= 3) badges.add(Map.of("name", "Conversation starter"));
        if (made[1] >= 1) badges.add(Map.of("name", "First comment"));
        if (made[2] >= 1) badges.add(Map.of("name", "First like"));
        if (p[2].equals("badges")) return Map.of("data", page(badges, q));
        if (p[2].equals("gameAchievement")) {
            int points = 10 * made[0] + 5 * made[1] + 2 * made[2];
            return Map.of("points", String.valueOf(points), "badgeCount", String.valueOf(badges.size()), "level", Map.of("name", "Level " + (1 + points / 50)));
        }
        throw new HttpError(404, "No such API: " + method + " " + String.join("/", p));
    }

    /** A signed-in user (provisioned at sign-in) or the game team: id, name and the time they joined. */
    static Map<String, Object> userById(String id) throws HttpError {
        List<Map<String, Object>> known = new ArrayList<>(users.values());
        known.add(Map.of("id", team.get("id"), "name", team.get("name"), "joiningTime", opened));
        for (Map<String, Object> u : known) {
            if (u.get("id").equals(id)) return Map.of("id", id, "name", u.get("name"), "joiningTime", u.get("joiningTime"));
        }
        throw new HttpError(404, "No such user: " + id);
    }

    /** What the user has made on the community: published topics, comments and replies on them, votes on the user's topics. */
    static int[] contributions(String id) {
        int[] made = new int[3];
        for (Map<String, Object> t : topics.values()) {
            if (!"PUBLISHED".equals(t.get("status"))) continue;
            if (id.equals(((Map<?, ?>) t.get("creator")).get("id"))) {
                made[0]++;
                made[2] += ((Set<?>) t.get("voters")).size();
            }
            synchronized (t.get("comments")) {
                for (Object c : (List<?>) t.get("comments")) {
                    List<Object> posts = new ArrayList<>(List.of(c));
                    synchronized (((Map<?, ?>) c).get("replies")) { posts.addAll((List<?>) ((Map<?, ?>) c).get("replies")); }
                    for (Object post : posts) if (id.equals(((Map<?, ?>) ((Map<?, ?>) post).get("creator")).get("id"))) made[1]++;
                }
            }
        }
        return made;
    }

    /** The score board of a user: the points each kind of contribution has earned (10 a topic, 5 a comment, 2 a like). */
    static List<Object> scoreBoard(int[] made) {
        return List.of(Map.of("name", "Topics", "description", "Published: " + made[0] + ", 10 points each", "pointsEarned", 10 * made[0]),
                Map.of("name", "Comments", "description", "Comments and replies: " + made[1] + ", 5 points each", "pointsEarned", 5 * made[1]),
                Map.of("name", "Likes", "description", "Likes on topics: " + made[2] + ", 2 points each", "pointsEarned", 2 * made[2]));
    }

    // ---- HTTP and JSON plumbing ----

    /** A file's content, sent as it is. */
    record Bytes(byte[] bytes) {}

    static void send(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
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
