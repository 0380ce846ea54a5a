package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in backend: what the private chat asks the server for. The card of a user
 * (account/chatuserinfo: uid, nickname, portrait, sex = gender, age = birthday), reports against a
 * user (kept in reports) and each user's blacklist (block). Messages themselves go through the IM.
 */
public class Messages {

    /** Each report as {from, uid, reason}. */
    public final List<JsonObject> reports = new ArrayList<>();
    private final Map<String, Set<String>> blocked = new HashMap<>();

    Messages(StandInServer server) {
        server.route("account/chatuserinfo", request -> {
            JsonObject user = server.accounts.user(request.require("uid"));
            JsonObject card = new JsonObject();
            card.add("uid", user.get("uid"));
            card.add("nickname", user.get("nickname"));
            card.add("portrait", user.get("portrait"));
            card.addProperty("sex", user.get("gender").getAsString());
            card.add("age", user.get("birthday"));
            return card;
        });
        server.route("report", request -> {
            JsonObject report = new JsonObject();
            report.add("from", request.user().get("uid"));
            report.add("uid", server.accounts.user(request.require("uid")).get("uid"));
            report.addProperty("reason", request.require("reason"));
            reports.add(report);
            return null;
        });
        server.route("block", request -> {
            String uid = request.user().get("uid").getAsString();
            blocked.computeIfAbsent(uid, key -> new HashSet<>())
                    .add(server.accounts.user(request.require("uid")).get("uid").getAsString());
            return null;
        });
    }

    /** The uids this user has blocked. */
    public Set<String> blockedBy(String uid) {
        return blocked.getOrDefault(uid, new HashSet<>());
    }
}
