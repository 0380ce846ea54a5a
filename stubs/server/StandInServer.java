package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's backend (every ApiUrls address), which can't be had here: a small HTTP
 * server on loopback with its state in memory, seeded from the JSON files in stubs/server/seed/.
 * Requests under /api/ go to the routes the areas (Accounts, ...) register; each answer is the
 * envelope the app's result classes read: {result, message, data}, result 0 on success. Other
 * paths are the object storage the uploads go to: PUT stores a file, GET serves it; the seed's
 * media paths ("/media/...") are answered as addresses on this server.
 * The app is pointed at it with the system property api.origin = origin().
 */
public class StandInServer {

    /** A refused request: its result code and message go back in the envelope. */
    public static class Refusal extends Exception {
        final int result;

        public Refusal(int result, String message) {
            super(message);
            this.result = result;
        }
    }

    public interface Route {
        Object handle(Request request) throws Refusal;
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private JsonObject seed;
    public Accounts accounts;
    public Gifts gifts;
    public Messages messages;
    public Media media;
    public Home home;
    public Pay pay;
    public Rooms rooms;
    public Me me;
    public Calls calls;

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        reset();
        http.start();
    }

    /**
     * Starts a server on 127.0.0.1 at a free port.
     */
    public static StandInServer start() throws IOException {
        return new StandInServer();
    }

    public String origin() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * Drops all state and loads the seed again.
     */
    public synchronized void reset() throws IOException {
        seed = new JsonObject();
        File[] parts = new File("stubs/server/seed").listFiles((dir, name) -> name.endsWith(".json"));
        Arrays.sort(parts);
        for (File part : parts) {
            JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(part.toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                seed.add(entry.getKey(), entry.getValue());
            }
        }
        routes.clear();
        files.clear();
        accounts = new Accounts(this);
        gifts = new Gifts(this);
        messages = new Messages(this);
        media = new Media(this);
        home = new Home(this);
        pay = new Pay(this);
        rooms = new Rooms(this);
        me = new Me(this);
        calls = new Calls(this);
    }

    public JsonObject seed(String name) {
        return seed.get(name).deepCopy().getAsJsonObject();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The file stored under an object key, or null. */
    public byte[] file(String key) {
        return files.get(key);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        if (!path.startsWith("/api/")) {
            serveFile(exchange, path.substring(1), body);
            return;
        }
        Route route;
        synchronized (this) {
            // not while a reset has cleared the routes and not yet registered them again
            route = routes.get(path.substring("/api/".length()));
        }
        if (route == null) {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject answer = new JsonObject();
        try {
            Request request = new Request(this, exchange.getRequestMethod(),
                    query(exchange.getRequestURI().getRawQuery()), body,
                    exchange.getRequestHeaders().getFirst("apikey"));
            Object data;
            synchronized (this) {
                data = route.handle(request);
            }
            answer.addProperty("result", 0);
            answer.addProperty("message", "ok");
            answer.add("data", Request.GSON.toJsonTree(data));
        } catch (Refusal refusal) {
            answer.addProperty("result", refusal.result);
            answer.addProperty("message", refusal.getMessage());
        }
        // Seeded media paths ("/media/...") are served by this server.
        String text = answer.toString().replace("\"/media/", "\"" + origin() + "/media/");
        send(exchange, 200, text.getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange exchange, String key, byte[] body) throws IOException {
        if ("PUT".equals(exchange.getRequestMethod())) {
            files.put(key, body);
            send(exchange, 200, new byte[0]);
        } else if (files.containsKey(key)) {
            send(exchange, 200, files.get(key));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static List<JsonObject> list(JsonElement array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : array.getAsJsonArray()) {
            list.add(element.getAsJsonObject());
        }
        return list;
    }
}
