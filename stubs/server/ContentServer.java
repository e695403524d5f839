// Stand-in for the app's content server: a small JDK HttpServer serving categories, collections, votes and config from a JSON file, the files of media/ beside it, and taking votes and submissions in memory.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContentServer {
    private final int port;
    private final JsonObject data;
    private final Path mediaDir;
    private HttpServer server;
    private ExecutorService executor;

    public ContentServer(int port, Path dataFile) throws IOException {
        this.port = port;
        this.data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        this.mediaDir = dataFile.toAbsolutePath().getParent().resolve("media").normalize();
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized JsonObject data() {
        return data;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json");
        new ContentServer(port, file).start();
        System.out.println("content server on http://localhost:" + port + "/api/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                // the file of that name in the media folder beside the data file, as it is
                Path file = mediaDir.resolve(path.substring("/media/".length())).normalize();
                if (!file.startsWith(mediaDir) || !Files.isRegularFile(file)) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
                send(ex, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file));
                return;
            }
            Map<String, String> p = params(ex);
            int[] status = {200};
            JsonObject answer;
            synchronized (this) {
                answer = answer(path, p, status);
            }
            send(ex, status[0], "application/json; charset=utf-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject answer(String path, Map<String, String> p, int[] status) {
        JsonObject out = new JsonObject();
        switch (path) {
            case "/api/categories":
                return changedSince("categories", get(p, "date_time"));
            case "/api/collections":
                return changedSince("collections", get(p, "date_time"));
            case "/api/votes": {
                JsonArray votes = new JsonArray();
                for (JsonElement e : array("collections")) {
                    JsonObject c = e.getAsJsonObject();
                    JsonObject v = new JsonObject();
                    v.add("id", c.get("id"));
                    v.addProperty("total_up_vote", count(c, "total_up_vote"));
                    v.addProperty("total_down_vote", count(c, "total_down_vote"));
                    votes.add(v);
                }
                out.add("votes", votes);
                return out;
            }
            case "/api/config":
                out.add("config", data.has("config") ? data.get("config").deepCopy() : new JsonObject());
                out.add("promos", array("promos").deepCopy());
                out.add("exit_promos", array("exit_promos").deepCopy());
                return out;
            case "/api/vote": {
                JsonObject c = findCollection(get(p, "collection_id"));
                if (c == null) {
                    status[0] = 404;
                    out.addProperty("status", "error");
                    return out;
                }
                String field = "true".equals(get(p, "vote")) ? "total_up_vote" : "total_down_vote";
                c.addProperty(field, count(c, field) + 1);
                out.addProperty("status", "ok");
                out.addProperty("total_up_vote", count(c, "total_up_vote"));
                out.addProperty("total_down_vote", count(c, "total_down_vote"));
                return out;
            }
            case "/api/save_content": {
                if (get(p, "descr").isEmpty()) {
                    status[0] = 400;
                    out.addProperty("status", "error");
                    out.addProperty("message", "empty");
                    return out;
                }
                JsonObject s = record(p, "descr", "answer", "user_id", "email", "name");
                s.addProperty("received", System.currentTimeMillis());
                append("submissions", s);
                break;
            }
            case "/api/save_token":
                append("tokens", record(p, "token", "package_name"));
                break;
            case "/api/save_referrer":
                append("referrers", record(p, "referrer", "user_id"));
                break;
            default:
                status[0] = 404;
                out.addProperty("status", "error");
                return out;
        }
        out.addProperty("status", "ok");
        return out;
    }

    private JsonObject changedSince(String key, String since) {
        long after = Long.MIN_VALUE;
        try {
            after = Long.parseLong(since.trim());
        } catch (NumberFormatException e) {
            // empty or unparsable: everything
        }
        long max = 0;
        JsonArray list = new JsonArray();
        for (JsonElement e : array(key)) {
            long t = e.getAsJsonObject().get("date_time").getAsLong();
            max = Math.max(max, t);
            if (t > after) {
                list.add(e.deepCopy());
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("date_time", String.valueOf(max));
        out.add(key, list);
        return out;
    }

    private JsonObject findCollection(String id) {
        for (JsonElement e : array("collections")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonArray array(String key) {
        JsonElement e = data.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private void append(String key, JsonObject item) {
        if (!data.has(key) || !data.get(key).isJsonArray()) {
            data.add(key, new JsonArray());
        }
        data.getAsJsonArray(key).add(item);
    }

    private static JsonObject record(Map<String, String> p, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            o.addProperty(k, get(p, k));
        }
        return o;
    }

    private static int count(JsonObject c, String field) {
        return c.has(field) ? c.get(field).getAsInt() : 0;
    }

    private static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        parse(new String(buf.toByteArray(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void parse(String form, Map<String, String> p) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
