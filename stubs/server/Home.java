package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in backend: what the home screen lists and reports. The hot list (broadcasters,
 * online ones first, then by likes), the users online now with the banners, the host search,
 * following (like: an account's likeCount counts its followers, its followState is the last change
 * made to it) with the followed and follower lists, ending a call left open, the call records the
 * app uploads, the robot greetings (the seeded ones, sent once to each user who is not a
 * broadcaster) and the reported location.
 */
public class Home {

    /** Online: active now (lastActiveAt -1) or a heartbeat within this time, and not in do-not-disturb. */
    private static final long ONLINE_WINDOW = 2 * 60 * 1000;

    /** The call records each user uploaded, by uid. */
    public final Map<String, List<JsonObject>> callRecords = new HashMap<>();

    private final StandInServer server;
    private final JsonObject seed;
    /** The uids that follow each account, in the order they followed. */
    private final Map<String, Set<String>> followers = new HashMap<>();
    /** The robot greetings ({senderId, text, createdAt}) sent to each user, by uid. */
    public final Map<String, List<JsonObject>> robotMessages = new HashMap<>();

    Home(StandInServer server) {
        this.server = server;
        seed = server.seed("home");
        server.route("getHotList", request -> {
            JsonObject viewer = request.user();
            List<JsonObject> hosts = hosts(viewer, "");
            hosts.sort(Comparator.comparing((JsonObject host) -> !online(host))
                    .thenComparing(host -> -host.get("likeCount").getAsInt()));
            int size = number(request, "size", 20);
            JsonObject data = new JsonObject();
            data.add("broadcasters", slice(hosts, number(request, "page", 0) * size, size));
            return data;
        });
        server.route("recommend/users", request -> {
            JsonObject viewer = request.user();
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject user : server.accounts.all()) {
                if (user != viewer && online(user)) {
                    users.add(viewing(viewer, user));
                }
            }
            int size = number(request, "size", 50);
            JsonObject data = new JsonObject();
            data.add("users", slice(users, number(request, "page", 0) * size, size));
            data.add("banners", seed.get("banners"));
            return data;
        });
        server.route("account/host/search", request -> {
            JsonObject viewer = request.user();
            return hosts(viewer, request.require("keyword").trim().toLowerCase(Locale.ROOT));
        });
        server.route("like", this::like);
        server.route("user/followedList", request -> {
            JsonObject viewer = request.user();
            List<JsonObject> followed = new ArrayList<>();
            for (JsonObject user : server.accounts.all()) {
                if (follows(viewer, user)) {
                    followed.add(viewing(viewer, user));
                }
            }
            return slice(followed, number(request, "offset", 0), number(request, "limit", 20));
        });
        server.route("user/followerList", request -> {
            JsonObject viewer = request.user();
            List<JsonObject> fans = new ArrayList<>();
            for (String uid : followersOf(uid(viewer))) {
                fans.add(viewing(viewer, server.accounts.user(uid)));
            }
            return slice(fans, number(request, "offset", 0), number(request, "limit", 20));
        });
        server.route("chat/video/end", request -> {
            request.user().addProperty("state", 0);
            return null;
        });
        server.route("chat/video/report", request -> {
            JsonElement list = request.body().get("list");
            if (list == null || !list.isJsonArray()) {
                throw new StandInServer.Refusal(1, "records are required");
            }
            List<JsonObject> records = callRecords.computeIfAbsent(uid(request.user()), uid -> new ArrayList<>());
            for (JsonObject record : StandInServer.list(list)) {
                if (!record.has("channel")) {
                    throw new StandInServer.Refusal(1, "channel is required");
                }
                records.add(record);
            }
            return null;
        });
        server.route("chat/message/robot", this::robotMessages);
        server.route("geography", request -> {
            JsonObject user = request.user();
            user.addProperty("latitude", Double.parseDouble(request.require("latitude")));
            user.addProperty("longitude", Double.parseDouble(request.require("longitude")));
            String[][] fields = {{"country", "country"}, {"adminArea", "province"}, {"locality", "city"}};
            for (String[] field : fields) {
                if (request.param(field[0]) != null) {
                    user.addProperty(field[1], request.param(field[0]));
                }
            }
            return null;
        });
    }

    private Object like(Request request) throws StandInServer.Refusal {
        JsonObject viewer = request.user();
        JsonObject host = server.accounts.user(request.require("uid"));
        if (host == viewer) {
            throw new StandInServer.Refusal(1, "you can't follow yourself");
        }
        boolean follow = "1".equals(request.require("state"));
        Set<String> fans = followersOf(uid(host));
        if (follow ? fans.add(uid(viewer)) : fans.remove(uid(viewer))) {
            host.addProperty("likeCount", host.get("likeCount").getAsInt() + (follow ? 1 : -1));
        }
        host.addProperty("followState", follow ? 1 : 0);
        JsonObject state = new JsonObject();
        state.add("followState", host.get("followState"));
        state.add("likeCount", host.get("likeCount"));
        return state;
    }

    /** Robot greetings since the time asked for; a user who is not a broadcaster gets the seeded ones once. */
    private Object robotMessages(Request request) throws StandInServer.Refusal {
        JsonObject user = request.user();
        List<JsonObject> sent = robotMessages.get(uid(user));
        if (sent == null) {
            sent = new ArrayList<>();
            robotMessages.put(uid(user), sent);
            long now = System.currentTimeMillis();
            for (JsonObject greeting : user.get("auth").getAsInt() == 2 ? new ArrayList<JsonObject>()
                    : StandInServer.list(seed.get("greetings"))) {
                greeting.addProperty("createdAt", String.valueOf(now + sent.size()));
                sent.add(greeting);
            }
        }
        long since = Long.parseLong(request.require("since"));
        JsonArray answer = new JsonArray();
        for (JsonObject message : sent) {
            if (message.get("createdAt").getAsLong() > since) {
                answer.add(message);
            }
        }
        return answer;
    }

    /** The broadcasters other than the viewer whose id is the keyword or whose name holds it. */
    private List<JsonObject> hosts(JsonObject viewer, String keyword) {
        List<JsonObject> hosts = new ArrayList<>();
        for (JsonObject user : server.accounts.all()) {
            if (user != viewer && user.get("auth").getAsInt() == 2 && (uid(user).equals(keyword)
                    || user.get("nickname").getAsString().toLowerCase(Locale.ROOT).contains(keyword))) {
                hosts.add(viewing(viewer, user));
            }
        }
        return hosts;
    }

    private boolean follows(JsonObject viewer, JsonObject user) {
        return followersOf(uid(user)).contains(uid(viewer));
    }

    private Set<String> followersOf(String uid) {
        return followers.computeIfAbsent(uid, key -> new LinkedHashSet<>());
    }

    /** A copy of the account as the viewer sees it: followState says whether the viewer follows it. */
    private JsonObject viewing(JsonObject viewer, JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.addProperty("followState", follows(viewer, user) ? 1 : 0);
        return copy;
    }

    private static boolean online(JsonObject user) {
        long lastActive = Long.parseLong(user.get("lastActiveAt").getAsString());
        return !user.get("DND").getAsBoolean()
                && (lastActive < 0 || System.currentTimeMillis() - lastActive < ONLINE_WINDOW);
    }

    private static String uid(JsonObject user) {
        return user.get("uid").getAsString();
    }

    private static int number(Request request, String name, int otherwise) {
        String value = request.param(name);
        return value == null ? otherwise : Math.max(0, Integer.parseInt(value));
    }

    private static JsonArray slice(List<JsonObject> list, int from, int count) {
        JsonArray page = new JsonArray();
        list.subList(Math.min(from, list.size()), Math.min(from + count, list.size())).forEach(page::add);
        return page;
    }
}
