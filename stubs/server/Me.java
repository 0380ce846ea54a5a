package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Part of the stand-in backend: what the Me tab's screens ask of it. Each account's invitation
 * code (its uid in base 36) with the number of users who entered it; entering another user's code,
 * once (the account becomes activated, invited by the code's owner); and the profit history:
 * every payment an account receives (Gifts.pay) is kept in its "profits", listed newest first.
 */
public class Me {

    private static final int PAGE = 20;

    Me(StandInServer server) {
        server.route("account/share", request -> {
            JsonObject user = request.user();
            int invited = 0;
            for (JsonObject other : server.accounts.all()) {
                invited += user.get("uid").equals(other.get("inviter")) ? 1 : 0;
            }
            JsonObject share = new JsonObject();
            share.addProperty("code", code(user));
            share.addProperty("invited", invited);
            return share;
        });
        server.route("account/share/activate", request -> {
            JsonObject user = request.user();
            if (user.has("activated") && user.get("activated").getAsBoolean()) {
                throw new StandInServer.Refusal(1, "an invitation code was already entered");
            }
            String code = request.require("code").trim();
            for (JsonObject inviter : server.accounts.all()) {
                if (inviter != user && code.equalsIgnoreCase(code(inviter))) {
                    user.addProperty("activated", true);
                    user.add("inviter", inviter.get("uid"));
                    return user;
                }
            }
            throw new StandInServer.Refusal(1, "no such invitation code");
        });
        server.route("account/profit/history", request -> {
            JsonArray profits = profits(request.user());
            int begin = request.param("begin") == null ? 0 : Integer.parseInt(request.param("begin"));
            JsonArray page = new JsonArray();
            for (int i = begin; i < Math.min(profits.size(), begin + PAGE); i++) {
                page.add(profits.get(profits.size() - 1 - i));
            }
            return page;
        });
    }

    /** Records a payment of diamonds received now. */
    static void earned(JsonObject payee, int diamonds) {
        JsonObject profit = new JsonObject();
        profit.addProperty("diamonds", diamonds);
        profit.addProperty("time", System.currentTimeMillis());
        profits(payee).add(profit);
    }

    private static String code(JsonObject user) {
        return Long.toString(user.get("uid").getAsLong(), 36).toUpperCase();
    }

    private static JsonArray profits(JsonObject user) {
        if (!user.has("profits")) {
            user.add("profits", new JsonArray());
        }
        return user.getAsJsonArray("profits");
    }
}
