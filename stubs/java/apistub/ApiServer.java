/*
 * Stand-in for the app's API server (the index_new.php endpoints on the app's hosts, the EPG pages
 * and the stream links). Serves the data in stubs/api-data.json (system property "stubs.data"
 * overrides the path); every answer is computed from that data and the POSTed form fields.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {

    private static final String[] STREAM_FIELDS = {"http_stream", "http_stream2", "http_stream3",
            "rtmp_stream1", "rtmp_stream2", "rtmp_stream3",
            "chrome_cast_link1", "chrome_cast_link2", "chrome_cast_link3"};

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject data;
    private final String baseUrl;

    private ApiServer(int port) throws IOException {
        String path = System.getProperty("stubs.data", "stubs/api-data.json");
        Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8);
        try {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain", "Server error: " + e);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public static ApiServer start() {
        return start(0);
    }

    private static ApiServer start(int port) {
        try {
            ApiServer s = new ApiServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new RuntimeException("API stand-in could not start: " + e, e);
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] a) {
        ApiServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
        System.out.println("API stand-in at " + s.getBaseUrl());
    }

    // ---- routing ----

    private void serve(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath();
        Map<String, String> query = parseForm(uri.getRawQuery());
        Map<String, String> form = parseForm(readBody(ex.getRequestBody()));
        String c = query.get("case");

        // Any path under /streams/ ending in .m3u8 gets a playlist with only the #EXTM3U and
        // version header lines and no media segments, so a player finds nothing to play; a real
        // HLS stream link lists media segments.
        if (path.startsWith("/streams/") && path.endsWith(".m3u8")) {
            send(ex, 200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-VERSION:3\n");
        } else if (path.startsWith("/epg/")) {
            sendEpg(ex, findByEpgLink(path));
        } else if (path.equals("/api1/epg_usa.php")) {
            String url = query.get("url");
            sendEpg(ex, url == null ? null : findByEpgLink(URI.create(url).getPath()));
        } else if (path.equals("/api/index_new.php") && "get_all_channels".equals(c)) {
            sendJson(ex, channelList(channelsWhere(null, null)));
        } else if (path.equals("/api/index_new.php") && "get_channel_by_catid".equals(c)) {
            sendJson(ex, channelList(channelsWhere(form.get("cat_id"), form.get("country"))));
        } else if (path.equals("/api/index_new.php") && "get_live_matches".equals(c)) {
            sendJson(ex, leaguePassEvents());
        } else if (path.equals("/app/index_new.php") && "get_all_match_types".equals(c)) {
            sendJson(ex, matchTypes());
        } else if (path.equals("/app/index_new.php") && "get_live_matches".equals(c)) {
            sendJson(ex, matches(null));
        } else if (path.equals("/app/index_new.php") && "get_live_matches_by_type".equals(c)) {
            sendJson(ex, matches(form.get("match_type") == null ? "" : form.get("match_type")));
        } else if ((path.equals("/api1/index_new.php") && "update_channel_links".equals(c))
                || (path.equals("/app1/index_new.php") && "get_valid_link_revision".equals(c))) {
            sendJson(ex, channelLinks(form.get("channel_id")));
        } else {
            send(ex, 404, "text/plain", "Not found: " + path + (c == null ? "" : "?case=" + c));
        }
    }

    // ---- answers ----

    private JsonObject channelList(List<JsonObject> found) {
        if (found.isEmpty()) return fail("No channel found");
        JsonArray arr = new JsonArray();
        for (JsonObject ch : found) arr.add(channelRow(ch));
        JsonObject msg = new JsonObject();
        msg.add("channels", arr);
        return ok(msg);
    }

    private JsonObject leaguePassEvents() {
        List<JsonObject> events = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("leaguepass_events")) events.add(e.getAsJsonObject());
        if (events.isEmpty()) return fail("No event found");
        Collections.sort(events, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                return (str(x, "start_date") + str(x, "start_time")).compareTo(str(y, "start_date") + str(y, "start_time"));
            }
        });
        JsonArray arr = new JsonArray();
        for (JsonObject e : events) {
            JsonObject ch = findChannel(str(e, "channel_id"));
            JsonObject row = new JsonObject();
            row.addProperty("start_date", str(e, "start_date"));
            row.addProperty("start_time", str(e, "start_time"));
            row.addProperty("name", str(e, "name"));
            row.addProperty("channel_name", ch == null ? "" : str(ch, "channel_name"));
            arr.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", 1);
        answer.add("msg", arr);
        return answer;
    }

    private JsonObject matchTypes() {
        JsonArray arr = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("match_types")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("pk_id", str(t, "pk_id"));
            row.addProperty("name", str(t, "name"));
            row.addProperty("img", str(t, "img"));
            arr.add(row);
        }
        if (arr.size() == 0) return fail("No match type found");
        JsonObject msg = new JsonObject();
        msg.add("match_types", arr);
        return ok(msg);
    }

    /** All matches when typeId is null, else those of that match type. */
    private JsonObject matches(String typeId) {
        JsonArray arr = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("matches")) {
            JsonObject m = e.getAsJsonObject();
            if (typeId != null && !typeId.equals(str(m, "match_type_id"))) continue;
            JsonObject type = findById(data.getAsJsonArray("match_types"), str(m, "match_type_id"));
            JsonObject row = new JsonObject();
            for (String f : new String[]{"pk_id", "name", "series_type", "match_type_id", "start_time", "end_time", "is_live", "start_date"}) {
                row.addProperty(f, str(m, f));
            }
            row.addProperty("mtype_img", type == null ? "" : str(type, "img"));
            JsonArray chans = new JsonArray();
            for (JsonElement id : m.getAsJsonArray("channels")) {
                JsonObject ch = findChannel(id.getAsString());
                if (ch == null) continue;
                JsonObject c = channelRow(ch);
                c.addProperty("http_stream", absolute(str(ch, "http_stream")));
                c.addProperty("rtmp_stream", absolute(str(ch, "rtmp_stream1")));
                chans.add(c);
            }
            row.add("channels", chans);
            arr.add(row);
        }
        if (arr.size() == 0) return fail("No live match found");
        JsonObject msg = new JsonObject();
        msg.add("matches", arr);
        return ok(msg);
    }

    /** update_channel_links / get_valid_link_revision: the channel with its links Base64-encoded. */
    private JsonObject channelLinks(String channelId) {
        JsonObject ch = channelId == null ? null : findChannel(channelId);
        if (ch == null) return fail("No channel found against this id");
        JsonObject row = channelRow(ch);
        for (String f : STREAM_FIELDS) row.addProperty(f, encode(absolute(str(ch, f))));
        row.addProperty("rtmp_stream", encode(absolute(str(ch, "rtmp_stream1"))));
        row.addProperty("epg_link", absolute(str(ch, "epg_link")));
        row.addProperty("epg_link_usa", absolute(str(ch, "epg_link_usa")));
        JsonArray arr = new JsonArray();
        arr.add(row);
        JsonObject msg = new JsonObject();
        msg.add("channel", arr);
        return ok(msg);
    }

    private void sendEpg(HttpExchange ex, JsonObject ch) throws IOException {
        if (ch == null) {
            send(ex, 404, "text/plain", "No EPG page");
            return;
        }
        String name = str(ch, "channel_name");
        send(ex, 200, "text/html; charset=utf-8", "<html><head><title>EPG " + name + "</title></head><body>"
                + "<h1>TV guide</h1><h2>" + name + "</h2><p>Programme guide of " + name + ".</p></body></html>");
    }

    // ---- data helpers ----

    /** Channels matching cat_id and country where given (null or empty = any). */
    private List<JsonObject> channelsWhere(String catId, String country) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("channels")) {
            JsonObject ch = e.getAsJsonObject();
            if (catId != null && !catId.isEmpty() && !catId.equals(str(ch, "cat_id"))) continue;
            if (country != null && !country.isEmpty() && !country.equalsIgnoreCase(str(ch, "country"))) continue;
            found.add(ch);
        }
        return found;
    }

    private JsonObject channelRow(JsonObject ch) {
        JsonObject row = new JsonObject();
        for (String f : new String[]{"pk_id", "channel_name", "img", "cat_id"}) row.addProperty(f, str(ch, f));
        JsonObject cat = null;
        for (JsonElement e : data.getAsJsonArray("categories")) {
            if (str(e.getAsJsonObject(), "cat_id").equals(str(ch, "cat_id"))) cat = e.getAsJsonObject();
        }
        row.addProperty("cat_name", cat == null ? "" : str(cat, "cat_name"));
        row.addProperty("country", str(ch, "country"));
        row.addProperty("link_to_play", str(ch, "link_to_play"));
        return row;
    }

    private JsonObject findChannel(String id) {
        return findById(data.getAsJsonArray("channels"), id);
    }

    private JsonObject findByEpgLink(String path) {
        for (JsonElement e : data.getAsJsonArray("channels")) {
            JsonObject ch = e.getAsJsonObject();
            if (path != null && !path.isEmpty() && (path.equals(str(ch, "epg_link")) || path.equals(str(ch, "epg_link_usa")))) return ch;
        }
        return null;
    }

    private static JsonObject findById(JsonArray arr, String id) {
        for (JsonElement e : arr) {
            if (str(e.getAsJsonObject(), "pk_id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A path of this server becomes a full URL; "" and "dummytext" stay as they are. */
    private String absolute(String path) {
        return path.startsWith("/") ? baseUrl + path : path;
    }

    private static String encode(String link) {
        return Base64.getEncoder().encodeToString(link.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject ok(JsonElement msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        o.add("msg", msg);
        return o;
    }

    private static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", 0);
        o.addProperty("msg", msg);
        return o;
    }

    // ---- HTTP helpers ----

    private static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange ex, JsonObject answer) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", answer.toString());
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
