package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Part of the stand-in backend: one request to a route, with its parameters (the JSON body's
 * fields, else the query's) and the account its session key ("apikey" header) belongs to.
 */
public class Request {

    static final Gson GSON = new Gson();

    public final String method;
    private final StandInServer server;
    private final Map<String, String> query;
    private final JsonObject body;
    private final String apiKey;

    Request(StandInServer server, String method, Map<String, String> query, byte[] body, String apiKey)
            throws StandInServer.Refusal {
        this.server = server;
        this.method = method;
        this.query = query;
        this.apiKey = apiKey;
        JsonObject json = new JsonObject();
        if (body.length > 0) {
            try {
                JsonElement parsed = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                json = parsed.isJsonObject() ? parsed.getAsJsonObject() : wrap(parsed);
            } catch (RuntimeException e) {
                throw new StandInServer.Refusal(1, "bad request");
            }
        }
        this.body = json;
    }

    private static JsonObject wrap(JsonElement element) {
        JsonObject json = new JsonObject();
        json.add("list", element);
        return json;
    }

    /** A parameter, or null when the request has none. */
    public String param(String name) {
        JsonElement value = body.get(name);
        if (value != null && !value.isJsonNull()) {
            return value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }
        return query.get(name);
    }

    /** A parameter that must be there and not be empty. */
    public String require(String name) throws StandInServer.Refusal {
        String value = param(name);
        if (value == null || value.trim().isEmpty()) {
            throw new StandInServer.Refusal(1, name + " is required");
        }
        return value;
    }

    public JsonObject body() {
        return body;
    }

    /** The signed-in account; a request without a valid session key is refused. */
    public JsonObject user() throws StandInServer.Refusal {
        JsonObject user = server.accounts.bySession(apiKey);
        if (user == null) {
            throw new StandInServer.Refusal(100, "not signed in");
        }
        return user;
    }
}
