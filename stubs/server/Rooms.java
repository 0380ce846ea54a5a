package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Part of the stand-in backend: voice rooms. The room list (all, or the ones the user follows),
 * creating and editing a room (its owner only), following it, and a room's state: who is in it
 * (a user who asks for the room's users or its voice key is in it until leaving), its three mic
 * seats with each seated user's mic time (counted up to each beat), and what each user spent on
 * gifts in it (the ranking). Leaving frees the user's seat.
 */
public class Rooms {

    private static final int SEATS = 3;

    private final StandInServer server;
    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    private int nextRoomId = 1;

    /** A room's state. */
    public static class Room {
        public final JsonObject info;
        public final Set<String> followers = new LinkedHashSet<>();
        public final Set<String> online = new LinkedHashSet<>();
        public final String[] seats = new String[SEATS];
        public final Map<String, Long> micTime = new HashMap<>();
        final Map<String, Long> lastBeat = new HashMap<>();
        final Map<String, Integer> spent = new HashMap<>();

        Room(JsonObject info) {
            this.info = info;
        }

        int seatOf(String uid) {
            for (int i = 0; i < SEATS; i++) {
                if (uid.equals(seats[i])) {
                    return i;
                }
            }
            return -1;
        }
    }

    Rooms(StandInServer server) {
        this.server = server;
        for (JsonObject info : StandInServer.list(server.seed("rooms").get("list"))) {
            rooms.put(info.get("roomId").getAsInt(), new Room(info));
            nextRoomId = Math.max(nextRoomId, info.get("roomId").getAsInt() + 1);
        }
        server.route("chatroom/getChatRoomList", this::list);
        server.route("chatroom/createChatRoom", this::create);
        server.route("chatroom/postUpdateRoomInfo", request -> {
            Room room = owned(request);
            edit(room.info, request);
            return view(room, request.user());
        });
        server.route("chatroom/getChatRoomInfo", request -> view(room(request), request.user()));
        server.route("chatroom/followRoom", request -> {
            Room room = room(request);
            String uid = uid(request.user());
            if (Boolean.parseBoolean(request.require("isFollow"))) {
                room.followers.add(uid);
            } else {
                room.followers.remove(uid);
            }
            return null;
        });
        server.route("chatroom/user/consumeRanking", this::ranking);
        server.route("chatroom/UpMicrophoneInfo", request -> {
            Room room = room(request);
            JsonArray seated = new JsonArray();
            for (int i = 0; i < SEATS; i++) {
                if (room.seats[i] != null) {
                    JsonObject user = member(room.seats[i]);
                    user.addProperty("position", i);
                    seated.add(user);
                }
            }
            return seated;
        });
        server.route("chatroom/getChatroomKey", request -> {
            Room room = room(request);
            room.online.add(uid(request.user()));
            JsonObject key = new JsonObject();
            key.addProperty("value", UUID.randomUUID().toString());
            return key;
        });
        server.route("chatroom/RequestUpMicrophone", this::upMic);
        server.route("chatroom/RequestDownMicrophone", request -> {
            Room room = room(request);
            String uid = uid(request.user());
            int index = Integer.parseInt(request.require("index"));
            if (index < 0 || index >= SEATS || !uid.equals(room.seats[index])) {
                throw new StandInServer.Refusal(1, "not on this mic");
            }
            down(room, uid);
            return null;
        });
        server.route("chatroom/postUpdateUpMikeTime", request -> {
            Room room = room(request);
            String uid = uid(request.user());
            if (room.seatOf(uid) < 0) {
                throw new StandInServer.Refusal(1, "not on a mic");
            }
            beat(room, uid);
            return null;
        });
        server.route("chatroom/leave", request -> {
            Room room = room(request);
            String uid = uid(request.user());
            down(room, uid);
            room.online.remove(uid);
            return null;
        });
        server.route("chatroom/sendGift", this::sendGift);
    }

    public Room room(int roomId) {
        return rooms.get(roomId);
    }

    private Object list(Request request) throws StandInServer.Refusal {
        String uid = uid(request.user());
        boolean followed = "1".equals(request.param("type"));
        JsonArray list = new JsonArray();
        for (Room room : rooms.values()) {
            if (!followed || room.followers.contains(uid)) {
                list.add(view(room, request.user()));
            }
        }
        return list;
    }

    private Object create(Request request) throws StandInServer.Refusal {
        JsonObject info = new JsonObject();
        info.addProperty("roomId", nextRoomId);
        info.addProperty("userId", request.user().get("uid").getAsInt());
        edit(info, request);
        Room room = new Room(info);
        rooms.put(nextRoomId++, room);
        return view(room, request.user());
    }

    private static void edit(JsonObject info, Request request) throws StandInServer.Refusal {
        info.addProperty("roomName", request.require("roomName"));
        for (String field : new String[]{"roomLabel", "note"}) {
            String value = request.param(field);
            info.addProperty(field, value == null ? "" : value);
        }
    }

    private Object ranking(Request request) throws StandInServer.Refusal {
        Room room = room(request);
        room.online.add(uid(request.user()));
        List<String> spenders = new ArrayList<>(room.spent.keySet());
        spenders.sort((a, b) -> room.spent.get(b) - room.spent.get(a));
        JsonArray top = new JsonArray();
        for (String uid : spenders) {
            JsonObject user = member(uid);
            user.addProperty("sort", room.spent.get(uid));
            top.add(user);
        }
        JsonArray online = new JsonArray();
        for (String uid : room.online) {
            online.add(member(uid));
        }
        JsonObject data = new JsonObject();
        data.add("topUsers", top);
        data.add("listUsers", online);
        return data;
    }

    private Object upMic(Request request) throws StandInServer.Refusal {
        Room room = room(request);
        String uid = uid(request.user());
        int index = Integer.parseInt(request.require("index"));
        if (index < 0 || index >= SEATS) {
            throw new StandInServer.Refusal(1, "no such mic");
        }
        if (room.seats[index] != null || room.seatOf(uid) >= 0) {
            throw new StandInServer.Refusal(1, room.seats[index] != null ? "this mic is taken" : "already on a mic");
        }
        room.seats[index] = uid;
        room.online.add(uid);
        room.lastBeat.put(uid, System.currentTimeMillis());
        return null;
    }

    /** Adds the time since the last beat (or taking the seat) to the user's mic time. */
    private static void beat(Room room, String uid) {
        long now = System.currentTimeMillis();
        Long last = room.lastBeat.put(uid, now);
        room.micTime.merge(uid, last == null ? 0 : now - last, Long::sum);
    }

    private static void down(Room room, String uid) {
        int seat = room.seatOf(uid);
        if (seat >= 0) {
            beat(room, uid);
            room.lastBeat.remove(uid);
            room.seats[seat] = null;
        }
    }

    /** The price is the server's, times the count; the sender's spend counts in the room's ranking. */
    private Object sendGift(Request request) throws StandInServer.Refusal {
        Room room = room(request);
        JsonObject sender = request.user();
        JsonObject receiver = server.accounts.user(request.require("toUid"));
        int diamonds = Gifts.send(sender, receiver, server.gifts.gift(request.require("giftId")), request.require("count"));
        room.spent.merge(uid(sender), diamonds, Integer::sum);
        JsonObject sent = new JsonObject();
        sent.add("deposit", sender.get("deposit"));
        return sent;
    }

    private Room room(Request request) throws StandInServer.Refusal {
        Room room = rooms.get(Integer.parseInt(request.require("roomId")));
        if (room == null) {
            throw new StandInServer.Refusal(1, "no such room");
        }
        return room;
    }

    private Room owned(Request request) throws StandInServer.Refusal {
        Room room = room(request);
        if (!room.info.get("userId").getAsString().equals(uid(request.user()))) {
            throw new StandInServer.Refusal(1, "not your room");
        }
        return room;
    }

    /** The room as the app's ChatRoomModel reads it, for this user. */
    private JsonObject view(Room room, JsonObject user) throws StandInServer.Refusal {
        JsonObject view = room.info.deepCopy();
        JsonObject host = server.accounts.user(room.info.get("userId").getAsString());
        view.add("hostNickname", host.get("nickname"));
        view.add("hostPortrait", host.get("portrait"));
        view.addProperty("isFollow", String.valueOf(room.followers.contains(uid(user))));
        return view;
    }

    /** A user as the app's ChatRoomUserModel reads it. */
    private JsonObject member(String uid) throws StandInServer.Refusal {
        JsonObject account = server.accounts.user(uid);
        JsonObject user = new JsonObject();
        user.addProperty("uid", uid);
        for (String field : new String[]{"nickname", "portrait", "intro"}) {
            user.add(field, account.get(field));
        }
        user.addProperty("sex", account.get("gender").getAsString());
        user.addProperty("age", account.get("birthday").getAsString());
        return user;
    }

    private static String uid(JsonObject user) {
        return user.get("uid").getAsString();
    }
}
