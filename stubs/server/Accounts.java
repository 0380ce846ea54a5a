package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Part of the stand-in backend: accounts and sessions. Sign-in with a provider's identity or a
 * phone and password, sign-up (the phone by an SMS code, which is recorded in smsCodes instead of
 * being sent), the own account, the remote config and the app version. Accounts are kept as the
 * app's Broadcaster JSON; the seeded ones are the broadcasters.
 */
public class Accounts {

    /** Fields of the own account that the user may change. */
    private static final List<String> EDITABLE = Arrays.asList("nickname", "portrait", "gender", "birthday",
            "intro", "charge", "preferOnlineOption", "preferOfflineOption", "DND", "country", "province", "city");

    /** The last SMS code sent to each phone number. */
    public final Map<String, String> smsCodes = new HashMap<>();

    private final StandInServer server;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> identities = new HashMap<>();
    private final Map<String, String[]> phones = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final JsonObject seed;
    private final Random random = new Random();
    private int nextUid;

    Accounts(StandInServer server) {
        this.server = server;
        seed = server.seed("accounts");
        for (JsonObject user : StandInServer.list(seed.get("users"))) {
            users.put(user.get("uid").getAsString(), user);
            nextUid = Math.max(nextUid, user.get("uid").getAsInt() + 1);
        }
        server.route("app/config", request -> single("config", seed.get("config")));
        server.route("app/version", request -> seed.get("version"));
        server.route("phoneNumber/getCountryCode", request -> seed.get("countryCodes"));
        server.route("account/login", this::login);
        server.route("account/register", this::register);
        server.route("phoneNumber/sendSms", this::sendSms);
        server.route("phoneNumber/verify", request -> {
            checkCode(request);
            return null;
        });
        server.route("phoneNumber/register", this::registerPhone);
        server.route("phoneNumber/changePassword", this::changePassword);
        server.route("phoneNumber/bind", this::bindPhone);
        server.route("account/logout", request -> {
            sessions.values().removeIf(request.user().get("uid").getAsString()::equals);
            return null;
        });
        server.route("account/heartbeat", request -> {
            request.user().addProperty("lastActiveAt", String.valueOf(System.currentTimeMillis()));
            return null;
        });
        server.route("account/", this::account);
        server.route("v3.1.0/account", request -> user(request.require("uid")));
        server.route("rongCloudToken", request -> single("token", rongToken(request.user())));
    }

    /** The account with this uid; a request for an unknown one is refused. */
    public JsonObject user(String uid) throws StandInServer.Refusal {
        JsonObject user = users.get(uid);
        if (user == null) {
            throw new StandInServer.Refusal(1, "no such user");
        }
        return user;
    }

    public Iterable<JsonObject> all() {
        return users.values();
    }

    public JsonObject bySession(String apiKey) {
        String uid = apiKey == null ? null : sessions.get(apiKey);
        return uid == null ? null : users.get(uid);
    }

    private Object login(Request request) throws StandInServer.Refusal {
        String type = request.require("type");
        String uid;
        if ("phone".equals(type)) {
            String[] phone = phones.get(phoneNumber(request));
            if (phone == null || !phone[1].equals(request.require("password"))) {
                throw new StandInServer.Refusal(3, "wrong phone number or password");
            }
            uid = phone[0];
        } else {
            uid = identities.get(type + ":" + request.require("openId"));
            if (uid == null) {
                throw new StandInServer.Refusal(2, "not registered");
            }
        }
        JsonObject user = users.get(uid);
        user.addProperty("created", false);
        return session(user, request);
    }

    private Object register(Request request) throws StandInServer.Refusal {
        String identity = request.require("type") + ":" + request.require("openId");
        if (identities.containsKey(identity)) {
            throw new StandInServer.Refusal(1, "already registered");
        }
        JsonObject user = create(request);
        identities.put(identity, user.get("uid").getAsString());
        return session(user, request);
    }

    private Object sendSms(Request request) throws StandInServer.Refusal {
        smsCodes.put(phoneNumber(request), String.format("%06d", random.nextInt(1000000)));
        return null;
    }

    private void checkCode(Request request) throws StandInServer.Refusal {
        String code = request.require("code");
        if (!code.equals(smsCodes.get(phoneNumber(request)))) {
            throw new StandInServer.Refusal(3, "wrong verification code");
        }
    }

    private Object registerPhone(Request request) throws StandInServer.Refusal {
        checkCode(request);
        String phone = phoneNumber(request);
        if (phones.containsKey(phone)) {
            throw new StandInServer.Refusal(1, "this phone number is already registered");
        }
        String password = request.require("password");
        JsonObject user = create(request);
        user.addProperty("phone", phone);
        phones.put(phone, new String[]{user.get("uid").getAsString(), password});
        smsCodes.remove(phone);
        return session(user, request);
    }

    private Object changePassword(Request request) throws StandInServer.Refusal {
        checkCode(request);
        String[] phone = phones.get(phoneNumber(request));
        if (phone == null) {
            throw new StandInServer.Refusal(1, "this phone number is not registered");
        }
        phone[1] = request.require("password");
        smsCodes.remove(phoneNumber(request));
        return null;
    }

    private Object bindPhone(Request request) throws StandInServer.Refusal {
        JsonObject user = request.user();
        checkCode(request);
        String phone = phoneNumber(request);
        if (phones.containsKey(phone)) {
            throw new StandInServer.Refusal(1, "this phone number is already registered");
        }
        phones.values().removeIf(entry -> entry[0].equals(user.get("uid").getAsString()));
        phones.put(phone, new String[]{user.get("uid").getAsString(), request.require("password")});
        user.addProperty("phone", phone);
        smsCodes.remove(phone);
        return user;
    }

    private Object account(Request request) throws StandInServer.Refusal {
        JsonObject user = request.user();
        if ("POST".equals(request.method)) {
            JsonObject changes = request.body();
            if (changes.has("list")) {
                changes = new JsonObject();
                for (JsonObject param : StandInServer.list(request.body().get("list"))) {
                    changes.add(param.get("name").getAsString(), param.get("value"));
                }
            }
            for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
                if (!EDITABLE.contains(change.getKey())) {
                    throw new StandInServer.Refusal(1, change.getKey() + " can't be changed");
                }
                user.add(change.getKey(), change.getValue());
                if ("charge".equals(change.getKey())) {
                    user.add("chargeValues", change.getValue());
                }
            }
        }
        return user;
    }

    private JsonObject create(Request request) {
        JsonObject user = seed.get("newUser").deepCopy().getAsJsonObject();
        String uid = String.valueOf(nextUid++);
        user.addProperty("uid", uid);
        String nickname = request.param("nickname");
        user.addProperty("nickname", nickname == null || nickname.isEmpty() ? "User" + uid : nickname);
        if (request.param("portrait") != null) {
            user.addProperty("portrait", request.param("portrait"));
        }
        user.addProperty("created", true);
        users.put(uid, user);
        return user;
    }

    private JsonObject session(JsonObject user, Request request) {
        String region = request.param("serverCountry");
        user.addProperty("region", region == null ? 0 : Integer.parseInt(region));
        String apiKey = UUID.randomUUID().toString();
        sessions.put(apiKey, user.get("uid").getAsString());
        JsonObject session = new JsonObject();
        session.addProperty("apikey", apiKey);
        session.addProperty("rcToken", rongToken(user));
        session.addProperty("rtmToken", UUID.randomUUID().toString());
        session.add("user", user);
        return session;
    }

    /** The IM token of a user: it names the IM user id, the region's tag and the uid. */
    private String rongToken(JsonObject user) {
        int region = user.has("region") ? user.get("region").getAsInt() : 0;
        String tag = seed.getAsJsonArray("regions").get(region).getAsString();
        return Base64.getEncoder().encodeToString(("rong:" + tag + user.get("uid").getAsString())
                .getBytes(StandardCharsets.UTF_8));
    }

    private static String phoneNumber(Request request) throws StandInServer.Refusal {
        return request.require("countryCode") + request.require("phone");
    }

    private static JsonObject single(String name, Object value) {
        JsonObject json = new JsonObject();
        json.add(name, Request.GSON.toJsonTree(value));
        return json;
    }
}
