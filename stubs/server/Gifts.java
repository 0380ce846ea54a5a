package server;

import com.google.gson.JsonObject;

/**
 * Part of the stand-in backend: the gifts that can be sent, and sending one to a user, which
 * moves its price (times the count) from the sender's deposit to the receiver's income.
 */
public class Gifts {

    private final JsonObject seed;

    Gifts(StandInServer server) {
        seed = server.seed("gifts");
        server.route("gifts", request -> seed.get("list"));
        server.route("gift", request -> gift(request.require("giftId")));
        server.route("gift/send", request -> {
            JsonObject sender = request.user();
            JsonObject gift = gift(request.require("giftId"));
            JsonObject receiver = server.accounts.user(request.require("targetId"));
            send(sender, receiver, gift, request.require("count"));
            JsonObject sent = new JsonObject();
            sent.addProperty("uid", gift.get("uid").getAsInt());
            sent.add("deposit", sender.get("deposit"));
            return sent;
        });
    }

    public JsonObject gift(String giftId) throws StandInServer.Refusal {
        for (JsonObject gift : StandInServer.list(seed.get("list"))) {
            if (gift.get("uid").getAsString().equals(giftId)) {
                return gift;
            }
        }
        throw new StandInServer.Refusal(1, "no such gift");
    }

    /** Sends count (at least 1) of the gift: its price times the count is paid; returns that sum. */
    public static int send(JsonObject sender, JsonObject receiver, JsonObject gift, String count) throws StandInServer.Refusal {
        int diamonds = gift.get("diamonds").getAsInt() * Math.max(1, Integer.parseInt(count));
        pay(sender, receiver, diamonds);
        return diamonds;
    }

    /**
     * Moves diamonds from the payer's deposit to the payee's income (and its profit history); a
     * deposit that is short is refused with result 8.
     */
    public static void pay(JsonObject payer, JsonObject payee, int diamonds) throws StandInServer.Refusal {
        int deposit = payer.get("deposit").getAsInt();
        if (deposit < diamonds) {
            throw new StandInServer.Refusal(8, "not enough diamonds");
        }
        payer.addProperty("deposit", deposit - diamonds);
        payee.addProperty("income", payee.get("income").getAsInt() + diamonds);
        Me.earned(payee, diamonds);
    }
}
