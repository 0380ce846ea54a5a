package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Part of the stand-in backend: one-to-one video calls. The caller asks for a channel to a callee
 * (chat/video/call); each side takes a join key (chat/video/join/new); the call starts when a side
 * reports the other in the channel (createCall). The caller pays the callee's price
 * (chargeValues) for every started minute: the first at createCall (a newly registered user's at
 * 30 s, video/newUserPay), each further one when a side renews its key; a deposit that can't pay
 * the next minute ends the call (result 8). Leaving tells what the call cost and earned. Also the
 * gift wheel of a call (a spin's price goes to the peer, the prize is drawn from the seed's
 * prizes), the RTM token and the broadcaster for the app's automatic call (chat/callAIB).
 */
public class Calls {

    /** One call, by its channel. */
    public static class Call {
        public final String channel;
        public final JsonObject caller;
        public final JsonObject callee;
        final int price;
        /** ringing, talking, ended. */
        public String state = "ringing";
        /** Minutes paid so far. */
        public int minutes;
        long startedAt;
        int calleeIncome;
        JsonObject summary;
        public String reason;
        final Map<String, String> keys = new HashMap<>();
        final Map<String, Integer> renewals = new HashMap<>();

        Call(String channel, JsonObject caller, JsonObject callee) {
            this.channel = channel;
            this.caller = caller;
            this.callee = callee;
            price = callee.has("chargeValues") ? callee.get("chargeValues").getAsInt() : 0;
        }
    }

    public final Map<String, Call> calls = new LinkedHashMap<>();
    private final StandInServer server;
    private final JsonObject turntable;
    private final Random random = new Random();

    Calls(StandInServer server) {
        this.server = server;
        turntable = server.seed("calls").getAsJsonObject("turntable");
        server.route("getRTMToken", request -> {
            request.user();
            JsonObject token = new JsonObject();
            token.addProperty("token", UUID.randomUUID().toString());
            return token;
        });
        server.route("chat/video/call", this::call);
        server.route("chat/video/join/new", request -> {
            Call call = party(request, "ringing");
            if (call.caller.get("deposit").getAsInt() < call.price) {
                throw new StandInServer.Refusal(8, "not enough diamonds");
            }
            return joinKey(call, request.user());
        });
        server.route("chat/video/createCall", request -> {
            Call call = party(request, null);
            JsonObject user = request.user();
            live(call);
            if (!request.require("joinKey").equals(call.keys.get(uid(user)))) {
                throw new StandInServer.Refusal(1, "invalid join key");
            }
            if ("ringing".equals(call.state)) {
                call.state = "talking";
                call.startedAt = System.currentTimeMillis();
                call.calleeIncome = call.callee.get("income").getAsInt();
                call.caller.addProperty("state", 2);
                call.callee.addProperty("state", 2);
                if (!isNew(call.caller)) {
                    pay(call, 1);
                }
            }
            return joinKey(call, user);
        });
        server.route("chat/video/renew", request -> {
            Call call = party(request, "talking");
            JsonObject user = request.user();
            pay(call, call.renewals.merge(uid(user), 1, Integer::sum) + 1);
            return joinKey(call, user);
        });
        server.route("video/newUserPay", request -> {
            Call call = party(request, "talking");
            if (call.caller != request.user() || !isNew(call.caller)) {
                throw new StandInServer.Refusal(1, "no new user's call");
            }
            pay(call, 1);
            return null;
        });
        server.route("chat/video/leave", request -> {
            Call call = party(request, null);
            end(call);
            call.reason = request.param("reason");
            return call.summary;
        });
        server.route("chat/video/cancel", request -> {
            end(party(request, null));
            return null;
        });
        server.route("chat/video/refuse", request -> {
            end(party(request, null));
            return null;
        });
        server.route("game/turntable/commodity", request -> {
            JsonArray gifts = new JsonArray();
            for (JsonElement id : turntable.getAsJsonArray("prizes")) {
                gifts.add(server.gifts.gift(id.getAsString()));
            }
            JsonObject wheel = new JsonObject();
            wheel.add("diamonds", turntable.get("diamonds"));
            wheel.add("gifts", gifts);
            return wheel;
        });
        server.route("game/play", request -> {
            Gifts.pay(request.user(), server.accounts.user(request.require("uid")), turntable.get("diamonds").getAsInt());
            JsonArray prizes = turntable.getAsJsonArray("prizes");
            JsonObject prize = new JsonObject();
            prize.add("giftId", prizes.get(random.nextInt(prizes.size())));
            prize.addProperty("uid", 1);
            return prize;
        });
        server.route("chat/callAIB", request -> {
            request.user();
            JsonObject pick = null;
            for (JsonObject user : server.accounts.all()) {
                if (user.get("auth").getAsInt() == 2 && user.get("state").getAsInt() != 2
                        && (pick == null || user.get("chargeValues").getAsInt() < pick.get("chargeValues").getAsInt())) {
                    pick = user;
                }
            }
            if (pick == null) {
                throw new StandInServer.Refusal(1, "no broadcaster free");
            }
            return pick;
        });
    }

    private Object call(Request request) throws StandInServer.Refusal {
        JsonObject caller = request.user();
        JsonObject callee = server.accounts.user(request.require("uid"));
        if (caller == callee) {
            throw new StandInServer.Refusal(1, "you can't call yourself");
        }
        if (callee.get("state").getAsInt() == 2) {
            throw new StandInServer.Refusal(1, "the user is busy");
        }
        Call call = new Call("call" + (calls.size() + 1), caller, callee);
        if (caller.get("deposit").getAsInt() < call.price) {
            throw new StandInServer.Refusal(8, "not enough diamonds");
        }
        calls.put(call.channel, call);
        JsonObject channel = new JsonObject();
        channel.addProperty("channel", call.channel);
        return channel;
    }

    /** The signed-in user's call on the request's channel, in the given state (null: any). */
    private Call party(Request request, String state) throws StandInServer.Refusal {
        Call call = calls.get(request.require("channel"));
        JsonObject user = request.user();
        if (call == null || (call.caller != user && call.callee != user)) {
            throw new StandInServer.Refusal(1, "no such call");
        }
        if (state != null && !state.equals(call.state)) {
            throw new StandInServer.Refusal(1, "the call is " + call.state);
        }
        return call;
    }

    private void live(Call call) throws StandInServer.Refusal {
        if ("ended".equals(call.state)) {
            throw new StandInServer.Refusal(1, "the call has ended");
        }
    }

    /** Pays the call up to the given number of minutes; a short deposit ends it. */
    private void pay(Call call, int upTo) throws StandInServer.Refusal {
        while (call.minutes < upTo) {
            try {
                Gifts.pay(call.caller, call.callee, call.price);
            } catch (StandInServer.Refusal refusal) {
                end(call);
                throw refusal;
            }
            call.minutes++;
        }
    }

    private static void end(Call call) {
        if ("ended".equals(call.state)) {
            return;
        }
        boolean talked = "talking".equals(call.state);
        call.state = "ended";
        call.caller.addProperty("state", 0);
        call.callee.addProperty("state", 0);
        int video = call.minutes * call.price;
        long seconds = talked ? (System.currentTimeMillis() - call.startedAt) / 1000 : 0;
        call.summary = new JsonObject();
        call.summary.addProperty("video", video);
        call.summary.addProperty("gift", talked ? call.callee.get("income").getAsInt() - call.calleeIncome - video : 0);
        call.summary.addProperty("callTime", String.format("%02d:%02d", seconds / 60, seconds % 60));
    }

    /** A fresh RTC key for the user, with the user's deposit and, for the caller, minutes left. */
    private static JsonObject joinKey(Call call, JsonObject user) {
        String key = UUID.randomUUID().toString();
        call.keys.put(uid(user), key);
        int deposit = user.get("deposit").getAsInt();
        int left = call.price > 0 ? call.caller.get("deposit").getAsInt() / call.price : -1;
        JsonObject joinKey = new JsonObject();
        joinKey.addProperty("key", key);
        joinKey.addProperty("deposit", deposit);
        joinKey.addProperty("expireAt", String.valueOf(System.currentTimeMillis() + 60000));
        joinKey.addProperty("sustain", user == call.caller ? left : -1);
        joinKey.addProperty("peerSustain", user == call.caller ? -1 : left);
        return joinKey;
    }

    private static boolean isNew(JsonObject user) {
        return user.has("created") && user.get("created").getAsBoolean() && user.get("auth").getAsInt() != 2;
    }

    private static String uid(JsonObject user) {
        return user.get("uid").getAsString();
    }
}
