package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Part of the stand-in backend: the users' photos and videos (kept in each account's "photos" and
 * "videos", {uid, type, url, cover, locked, diamonds, selected}), the upload key for the object
 * storage, and locked videos, which a viewer buys once for their price in diamonds. A new item
 * names an object uploaded to this server's storage and waits for review (result 35) until
 * approveReviews() passes it. The owner locks and unlocks videos, picks the cover (selected)
 * and removes items.
 */
public class Media {

    private final StandInServer server;
    /** The media ids each viewer has bought. */
    private final Map<String, Set<Integer>> bought = new HashMap<>();
    /** The items under review, each {owner: uid, media}. */
    private final List<JsonObject> reviews = new ArrayList<>();

    Media(StandInServer server) {
        this.server = server;
        server.route("storage/upload/apply", request -> uploadKey(request.user()));
        server.route("account/media", request -> "POST".equals(request.method) ? add(request) : list(request));
        server.route("media/isLock", request -> {
            if (isLocked(request.user(), request.require("uid"), request.require("mediaId"))) {
                throw new StandInServer.Refusal(1, "locked");
            }
            return null;
        });
        server.route("payMediaLocked", request -> {
            JsonObject viewer = request.user();
            JsonObject owner = server.accounts.user(request.require("uid"));
            if (isLocked(viewer, request.require("uid"), request.require("mediaId"))) {
                JsonObject media = find(owner, request.require("mediaId"));
                Gifts.pay(viewer, owner, media.get("diamonds").getAsInt());
                bought.computeIfAbsent(viewer.get("uid").getAsString(), key -> new HashSet<>())
                        .add(media.get("uid").getAsInt());
            }
            JsonObject paid = new JsonObject();
            paid.add("deposit", viewer.get("deposit"));
            return paid;
        });
        server.route("setMediaLocked", request -> {
            JsonObject media = find(request.user(), request.require("mediaId"));
            media.addProperty("locked", "1".equals(request.require("locked")));
            return media;
        });
        server.route("account/media/cover", request -> {
            JsonObject media = find(request.user(), request.require("mediaId"));
            for (JsonElement other : items(request.user(), kind(media))) {
                other.getAsJsonObject().addProperty("selected", other == media);
            }
            return media;
        });
        server.route("account/media/remove", request -> {
            JsonObject media = find(request.user(), request.require("mediaId"));
            items(request.user(), kind(media)).remove(media);
            return null;
        });
    }

    /** Passes every item under review: each joins its owner's photos or videos. */
    public void approveReviews() throws StandInServer.Refusal {
        synchronized (server) {
            for (JsonObject review : reviews) {
                JsonObject media = review.getAsJsonObject("media");
                items(server.accounts.user(review.get("owner").getAsString()), kind(media)).add(media);
            }
            reviews.clear();
        }
    }

    /**
     * The app uploads to "<scheme>://<bucket>.<endpoint host>/<object key>"; the bucket and the
     * endpoint split this server's own address so that address is this server, which stores what
     * is PUT there and serves it back.
     */
    private JsonObject uploadKey(JsonObject user) {
        URI origin = URI.create(server.origin());
        int dot = origin.getHost().lastIndexOf('.');
        JsonObject key = new JsonObject();
        key.addProperty("endpoint", origin.getScheme() + "://" + origin.getHost().substring(dot + 1) + ":" + origin.getPort());
        key.addProperty("bucket", origin.getHost().substring(0, dot));
        key.addProperty("path", "uploads/" + user.get("uid").getAsString());
        key.addProperty("token", UUID.randomUUID().toString());
        key.addProperty("expire", String.valueOf(System.currentTimeMillis() + 3600 * 1000));
        return key;
    }

    private JsonArray list(Request request) throws StandInServer.Refusal {
        JsonObject owner = server.accounts.user(request.require("uid"));
        String type = request.require("type");
        JsonArray list = new JsonArray();
        if (!"video".equals(type)) {
            list.addAll(items(owner, "photos"));
        }
        if (!"image".equals(type) && !"photo".equals(type)) {
            list.addAll(items(owner, "videos"));
        }
        return list;
    }

    private Object add(Request request) throws StandInServer.Refusal {
        String type = request.require("type");
        JsonObject owner = request.user();
        JsonObject media = new JsonObject();
        media.addProperty("uid", nextId());
        media.addProperty("type", type);
        media.addProperty("url", stored(request.require("url")));
        media.addProperty("cover", stored(request.param("cover")));
        media.addProperty("name", request.param("name"));
        media.addProperty("locked", false);
        media.addProperty("diamonds", 0);
        JsonObject review = new JsonObject();
        review.add("owner", owner.get("uid"));
        review.add("media", media);
        reviews.add(review);
        throw new StandInServer.Refusal(35, "under review");
    }

    /** The address of an object uploaded to this server's storage under key; none for no key. */
    private String stored(String key) throws StandInServer.Refusal {
        if (key == null || key.isEmpty()) {
            return null;
        }
        if (server.file(key) == null) {
            throw new StandInServer.Refusal(1, "nothing uploaded at " + key);
        }
        return server.origin() + "/" + key;
    }

    private static String kind(JsonObject media) {
        return "video".equals(media.get("type").getAsString()) ? "videos" : "photos";
    }

    private boolean isLocked(JsonObject viewer, String ownerUid, String mediaId) throws StandInServer.Refusal {
        JsonObject media = find(server.accounts.user(ownerUid), mediaId);
        String uid = viewer.get("uid").getAsString();
        return media.get("locked").getAsBoolean() && !uid.equals(ownerUid)
                && !bought.getOrDefault(uid, new HashSet<>()).contains(media.get("uid").getAsInt());
    }

    private JsonObject find(JsonObject owner, String mediaId) throws StandInServer.Refusal {
        for (String kind : new String[]{"photos", "videos"}) {
            for (JsonElement media : items(owner, kind)) {
                if (media.getAsJsonObject().get("uid").getAsString().equals(mediaId)) {
                    return media.getAsJsonObject();
                }
            }
        }
        throw new StandInServer.Refusal(1, "no such media");
    }

    private int nextId() {
        int max = 0;
        for (JsonObject user : server.accounts.all()) {
            for (String kind : new String[]{"photos", "videos"}) {
                for (JsonElement media : items(user, kind)) {
                    max = Math.max(max, media.getAsJsonObject().get("uid").getAsInt());
                }
            }
        }
        for (JsonObject review : reviews) {
            max = Math.max(max, review.getAsJsonObject("media").get("uid").getAsInt());
        }
        return max + 1;
    }

    private static JsonArray items(JsonObject user, String kind) {
        if (!user.has(kind)) {
            user.add(kind, new JsonArray());
        }
        return user.getAsJsonArray(kind);
    }
}
