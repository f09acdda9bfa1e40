// A stand-in for the portal server the app talks to (tvportal.example, tvapp.example, media-host.example
// and the other hosts the code names), which can't be had here. It answers from a data folder and writes
// what it is told back into that folder; the app reaches it as its HTTP proxy (http.proxyHost/proxyPort).
// The data format is described in stubs/portal/data/README.md.
package tv.draviren.portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

public class PortalServer {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern HOST = Pattern.compile("[a-z0-9.-]+");
    /** The user fields the app may set through user_data.json. */
    private static final java.util.List<String> USER_KEYS = java.util.List.of("language", "hw_accelleration",
            "strictly_working_only", "no_search_limits", "self_restriction", "agb_accepted_at", "rated_at",
            "default_player");

    private final File dataDir;
    private final int port;
    private final Random random = new Random();
    private HttpServer server;
    private JSONObject accounts;
    private JSONObject reports;
    private JSONObject releases;
    boolean log;

    /** dataDir: the data folder (see data/README.md); port 0 takes any free port. */
    public PortalServer(File dataDir, int port) {
        this.dataDir = dataDir;
        this.port = port;
    }

    public synchronized void start() throws IOException {
        accounts = readObject("accounts.json");
        releases = readObject("releases.json");
        File reportFile = new File(dataDir, "reports.json");
        reports = reportFile.exists() ? readObject("reports.json") : new JSONObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Arguments: the data folder (default stubs/portal/data) and the port (default 0, any free one). */
    public static void main(String[] args) throws IOException {
        PortalServer portal = new PortalServer(new File(args.length > 0 ? args[0] : "stubs/portal/data"),
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        portal.log = true;
        portal.start();
        System.out.println("portal stand-in on 127.0.0.1:" + portal.getPort() + " with data " + portal.dataDir);
    }

    // ---- requests

    private record Answer(int status, String type, byte[] body) {
        static Answer json(int status, Object json) {
            return new Answer(status, "application/json; charset=utf-8", text(json).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        String target = "";
        try {
            URI uri = exchange.getRequestURI();
            // Through a proxy the request line holds the absolute URL; else the Host header names the host.
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
            target = host + path;
            if (!"GET".equals(exchange.getRequestMethod())) {
                answer = Answer.json(405, obj("error", "method_not_allowed"));
            } else {
                synchronized (this) {
                    answer = route(host, path, query(uri.getRawQuery()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = Answer.json(500, obj("error", "internal_error"));
        }
        if (log) System.out.println(exchange.getRequestMethod() + " " + target + " -> " + answer.status);
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private Answer route(String host, String path, Map<String, String> q) throws IOException {
        if (host.equals("tvportal.example") && path.startsWith("/android/1/")) {
            String mac = q.getOrDefault("box_mac", "").trim().toLowerCase(Locale.ROOT);
            String call = path.substring("/android/1/".length());
            if (call.equals("releases.json")) return Answer.json(200, releaseData(mac, q.get("locale")));
            if (mac.isEmpty()) return Answer.json(400, obj("error", "box_mac_missing"));
            switch (call) {
                case "report.json": return report(mac, q);
                case "unregister.json": return unregister(mac);
                case "password_reset.json": return passwordReset(mac, q.getOrDefault("email", "").trim());
                case "acknowledge_message.json": return acknowledge(mac, q.getOrDefault("message_id", ""));
                case "user_data.json": return userData(mac, q.getOrDefault("key", ""), q.getOrDefault("value", ""));
                case "google_sign_in.json": return googleSignIn(mac, q.getOrDefault("email", "").trim());
            }
        }
        if (!HOST.matcher(host).matches()) return Answer.json(404, obj("error", "not_found"));
        File list = inside(new File(dataDir, "lists/" + host), path);
        // next=true asks for a list's next batch (an AutoFeed list reloads so): <list>.next where there is one.
        if (list != null && "true".equals(q.get("next")) && new File(list.getPath() + ".next").isFile()) list = new File(list.getPath() + ".next");
        if (list != null && list.isFile()) return channelList(list, q.getOrDefault("box_mac", "").trim().toLowerCase(Locale.ROOT));
        File file = inside(new File(dataDir, "files/" + host), path);
        if (file != null && file.isFile()) return new Answer(200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
        return Answer.json(404, obj("error", "not_found"));
    }

    // ---- releases.json

    private JSONObject releaseData(String mac, String locale) {
        JSONObject account = user(mac);
        JSONObject view = view(mac);
        JSONObject user = new JSONObject();
        put(user, "id", account == null ? 0 : account.optInt("id"));
        put(user, "mac_addresses", account == null ? "" : String.join(",", boxesOf(account.optInt("id"))));
        // An unknown box that set no language of its own gets the one it asks in.
        if (account == null && !settings(mac, false).has("language") && locale != null && !locale.isEmpty())
            put(view, "language", locale);
        for (Iterator<String> keys = objAt(accounts, "defaults").keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = view.opt(key);
            // The app reads every user field with getString; nested data travels as JSON text.
            put(user, key, value == null ? "" : value instanceof String ? value : String.valueOf(value).replace("\\/", "/"));
        }
        JSONObject versions = new JSONObject();
        JSONObject known = objAt(releases, "versions");
        for (Iterator<String> keys = known.keys(); keys.hasNext(); ) {
            String version = keys.next();
            JSONObject release = copy(known.optJSONObject(version));
            put(release, "url", "http://tvportal.example/uploads/" + version + ".apk");
            put(versions, version, release);
        }
        JSONObject answer = new JSONObject();
        put(answer, "user", user);
        JSONArray names = account == null ? null : account.optJSONArray("playlist_names");
        put(answer, "playlist_names", names == null ? new JSONArray() : names);
        put(answer, "releases", objAt(releases, "releases"));
        put(answer, "releases_by_version", versions);
        put(answer, "blocking_hosts", arrAt(releases, "blocking_hosts"));
        return answer;
    }

    // ---- channel lists

    /**
     * A list file holding a JSON object is turned into the plain JSON list the app parses: a head
     * object with playlist_name, then per row {"channel", "programs"} and one {"channel"} per
     * alternate stream. Any other file content is sent as it is.
     */
    private Answer channelList(File file, String mac) throws IOException {
        String source = Files.readString(file.toPath(), StandardCharsets.UTF_8);
        JSONObject list;
        try {
            list = new JSONObject(source);
        } catch (JSONException e) {
            return new Answer(200, "text/plain; charset=utf-8", source.getBytes(StandardCharsets.UTF_8));
        }
        JSONArray out = new JSONArray();
        JSONObject head = new JSONObject();
        String name = list.optString("playlist_name");
        if (list.optBoolean("pairing") && !mac.isEmpty() && user(mac) == null) name = pairingCode(mac);
        put(head, "playlist_name", name);
        if (list.has("show_region")) put(head, "show_region", list.optString("show_region"));
        out.put(head);

        long now = System.currentTimeMillis() / 60000 * 60;
        int programId = 0;
        JSONArray rows = arrAt(list, "rows");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            JSONObject channel = row.optJSONObject("channel");
            JSONObject item = new JSONObject();
            put(item, "channel", channel);
            JSONArray programs = row.optJSONArray("programs");
            if (programs != null) {
                int channelId = parseInt(channel.optString("channel_id"));
                JSONArray wire = new JSONArray();
                for (int p = 0; p < programs.length(); p++) {
                    JSONObject program = programs.optJSONObject(p);
                    // [id, channel id, start, stop (Unix seconds), title, subtitle, description]
                    wire.put(new JSONArray().put(++programId).put(channelId)
                            .put((int) (now + program.optLong("from") * 60)).put((int) (now + program.optLong("to") * 60))
                            .put(program.optString("title")).put(program.optString("subtitle"))
                            .put(program.optString("description")));
                }
                put(item, "programs", wire);
            }
            out.put(item);
            JSONArray alternates = row.optJSONArray("alternates");
            for (int a = 0; alternates != null && a < alternates.length(); a++) {
                // An alternate is the row's channel with its own fields on top (same channel_id).
                out.put(obj("channel", overlay(copy(channel), alternates.optJSONObject(a))));
            }
        }
        return Answer.json(200, out);
    }

    /** The four-digit code of a box without account, made once and kept. */
    private String pairingCode(String mac) throws IOException {
        JSONObject box = box(mac, true);
        String code = box.optString("pairing_code");
        if (code.isEmpty()) {
            java.util.Set<String> taken = new java.util.HashSet<>();
            JSONObject boxes = objAt(accounts, "boxes");
            for (Iterator<String> keys = boxes.keys(); keys.hasNext(); )
                taken.add(boxes.optJSONObject(keys.next()).optString("pairing_code"));
            do code = String.valueOf(1000 + random.nextInt(9000)); while (taken.contains(code));
            put(box, "pairing_code", code);
            saveAccounts();
        }
        return code;
    }

    // ---- account calls

    private Answer report(String mac, Map<String, String> q) throws IOException {
        JSONObject entry = new JSONObject();
        put(entry, "time", now());
        put(entry, "box_mac", mac);
        for (String key : new String[] {"url", "sid", "event", "extra1", "extra2"})
            if (q.containsKey(key)) put(entry, key, q.get(key));
        arrAt(reports, "reports").put(entry);
        write("reports.json", reports);
        return Answer.json(200, obj("status", "ok"));
    }

    private Answer unregister(String mac) throws IOException {
        JSONObject boxes = objAt(accounts, "boxes");
        if (boxes.optJSONObject(mac) != null && boxes.optJSONObject(mac).has("user_id")) {
            boxes.remove(mac);
            saveAccounts();
        }
        return Answer.json(200, obj("status", "ok"));
    }

    private Answer passwordReset(String mac, String email) throws IOException {
        if (!EMAIL.matcher(email).matches()) return Answer.json(200, obj("error", "email_regex_error"));
        JSONObject user = userByEmail(email);
        // An unknown address is answered like a known one, so the answer tells nothing about accounts.
        if (user != null) {
            if (!user.has("password_reset_requests")) put(user, "password_reset_requests", new JSONArray());
            user.optJSONArray("password_reset_requests").put(put(obj("time", now()), "box_mac", mac));
            saveAccounts();
        }
        return Answer.json(200, obj("error", ""));
    }

    private Answer acknowledge(String mac, String messageId) throws IOException {
        JSONArray messages = view(mac).optJSONArray("messages");
        JSONArray kept = new JSONArray();
        for (int i = 0; messages != null && i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            if (!message.optString("id").equals(messageId)) kept.put(message);
        }
        if (messages == null || kept.length() == messages.length())
            return Answer.json(404, obj("error", "unknown_message"));
        put(profile(mac), "messages", kept);
        saveAccounts();
        return Answer.json(200, obj("status", "ok"));
    }

    private Answer userData(String mac, String key, String value) throws IOException {
        if (!USER_KEYS.contains(key)) return Answer.json(400, obj("error", "unknown_key"));
        JSONObject profile = profile(mac);
        put(profile, key, value);
        if (key.equals("rated_at")) put(profile, "should_rate", "false");
        saveAccounts();
        return Answer.json(200, obj("status", "ok"));
    }

    private Answer googleSignIn(String mac, String email) throws IOException {
        if (!EMAIL.matcher(email).matches()) return Answer.json(400, obj("error", "email_regex_error"));
        JSONObject user = userByEmail(email);
        if (user == null) {
            JSONArray users = arrAt(accounts, "users");
            int id = 0;
            for (int i = 0; i < users.length(); i++) id = Math.max(id, users.optJSONObject(i).optInt("id"));
            // A new account starts with what this box set for itself.
            user = overlay(put(put(obj("id", id + 1), "email", email), "created_at", now()), settings(mac, false));
            users.put(user);
        }
        JSONObject box = new JSONObject();
        put(box, "user_id", user.optInt("id"));
        put(objAt(accounts, "boxes"), mac, box);
        saveAccounts();
        return Answer.json(200, obj("status", "ok"));
    }

    // ---- accounts: users, boxes and what an unknown box set for itself

    private JSONObject box(String mac, boolean create) {
        JSONObject boxes = objAt(accounts, "boxes");
        JSONObject box = boxes.optJSONObject(mac);
        if (box == null && create) put(boxes, mac, box = new JSONObject());
        return box;
    }

    /** The user this box is linked to, or null for an unknown box. */
    private JSONObject user(String mac) {
        JSONObject box = box(mac, false);
        if (box == null || !box.has("user_id")) return null;
        JSONArray users = arrAt(accounts, "users");
        for (int i = 0; i < users.length(); i++)
            if (users.optJSONObject(i).optInt("id") == box.optInt("user_id")) return users.optJSONObject(i);
        return null;
    }

    private JSONObject userByEmail(String email) {
        JSONArray users = arrAt(accounts, "users");
        for (int i = 0; i < users.length(); i++)
            if (users.optJSONObject(i).optString("email").equalsIgnoreCase(email)) return users.optJSONObject(i);
        return null;
    }

    private java.util.List<String> boxesOf(int userId) {
        java.util.List<String> macs = new java.util.ArrayList<>();
        JSONObject boxes = objAt(accounts, "boxes");
        for (Iterator<String> keys = boxes.keys(); keys.hasNext(); ) {
            String mac = keys.next();
            if (boxes.optJSONObject(mac).has("user_id") && boxes.optJSONObject(mac).optInt("user_id") == userId) macs.add(mac);
        }
        return macs;
    }

    private JSONObject settings(String mac, boolean create) {
        JSONObject box = box(mac, create);
        if (box == null) return new JSONObject();
        if (!box.has("settings") && create) put(box, "settings", new JSONObject());
        return box.optJSONObject("settings") != null ? box.optJSONObject("settings") : new JSONObject();
    }

    /** Where the fields of this box's user are kept: the user, or for an unknown box its settings. */
    private JSONObject profile(String mac) {
        JSONObject user = user(mac);
        return user != null ? user : settings(mac, true);
    }

    /** The defaults with the stored fields of this box's user (or unknown box) on top. */
    private JSONObject view(String mac) {
        JSONObject user = user(mac);
        return overlay(copy(objAt(accounts, "defaults")), user != null ? user : settings(mac, false));
    }

    private void saveAccounts() throws IOException {
        write("accounts.json", accounts);
    }

    // ---- helpers

    private JSONObject readObject(String name) throws IOException {
        try {
            return new JSONObject(Files.readString(new File(dataDir, name).toPath(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(name + ": " + e.getMessage(), e);
        }
    }

    private void write(String name, JSONObject json) throws IOException {
        File tmp = new File(dataDir, name + ".tmp");
        Files.writeString(tmp.toPath(), text(json) + "\n", StandardCharsets.UTF_8);
        Files.move(tmp.toPath(), new File(dataDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Pretty JSON; org.json writes "/" as "\/", which is turned back for readable files. */
    private static String text(Object json) {
        try {
            String s = json instanceof JSONObject ? ((JSONObject) json).toString(2)
                    : json instanceof JSONArray ? ((JSONArray) json).toString(2) : String.valueOf(json);
            return s.replace("\\/", "/");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The file under root at the request path, or null when the path leaves root. */
    private static File inside(File root, String path) throws IOException {
        File file = new File(root, path).getCanonicalFile();
        return file.toPath().startsWith(root.getCanonicalFile().toPath()) ? file : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                q.put(key, value);
            }
        }
        return q;
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        return "application/octet-stream";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject copy(JSONObject json) {
        try {
            return json == null ? new JSONObject() : new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** target with each field of source put on it. */
    private static JSONObject overlay(JSONObject target, JSONObject source) {
        for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
            String key = keys.next();
            put(target, key, source.opt(key));
        }
        return target;
    }

    /** The object at key, put there first when missing. */
    private static JSONObject objAt(JSONObject json, String key) {
        if (json.optJSONObject(key) == null) put(json, key, new JSONObject());
        return json.optJSONObject(key);
    }

    /** The array at key, put there first when missing. */
    private static JSONArray arrAt(JSONObject json, String key) {
        if (json.optJSONArray(key) == null) put(json, key, new JSONArray());
        return json.optJSONArray(key);
    }

    private static JSONObject obj(String key, Object value) {
        return put(new JSONObject(), key, value);
    }

    private static JSONObject put(JSONObject json, String key, Object value) {
        try {
            return json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
