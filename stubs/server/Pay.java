package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Part of the stand-in backend: payments. The coin packs each region's payment channels sell
 * (payType 0 = Google Play), orders for them and for the VIP packages (subscriptions), crediting
 * an order once its payment is confirmed, and the purchase events reported for paid orders. A Play
 * order is confirmed by its notify with a purchase token not used before; a web (Codapay) order
 * only when the provider confirms it, which a test does with markPaid(txnId): without that its
 * verify answers unpaid. A credited coin order adds its diamonds to the deposit (the first top-up
 * with a VIP pack also gives some VIP days); a package order sets the package level and end date.
 */
public class Pay {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final StandInServer server;
    private final JsonObject seed;
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private int nextOid = 1001;

    Pay(StandInServer server) {
        this.server = server;
        seed = server.seed("pay");
        server.route("account/charge", this::charge);
        server.route("order/create", request -> {
            JsonObject order = order(request, 0);
            JsonObject data = new JsonObject();
            data.add("uid", order.get("oid"));
            data.add("totalFee", order.get("totalFee"));
            return data;
        });
        server.route("pay/thirdPartyPayment/new", request -> {
            int payType = Integer.parseInt(request.require("payType"));
            if (payType == 0) {
                throw new StandInServer.Refusal(1, "not a web payment");
            }
            JsonObject order = order(request, payType);
            String txnId = UUID.randomUUID().toString().replace("-", "");
            order.addProperty("txnId", txnId);
            JsonObject data = new JsonObject();
            data.add("oid", order.get("oid"));
            data.add("totalFee", order.get("totalFee"));
            data.addProperty("url", order.get("page").getAsString() + txnId);
            return data;
        });
        server.route("pay/codapay/verify", request -> {
            JsonObject order = byTxn(request.require("txnId"));
            if (order == null || !order.get("user").getAsString().equals(request.user().get("uid").getAsString())) {
                throw new StandInServer.Refusal(1, "no such transaction");
            }
            if (!order.get("paid").getAsBoolean()) {
                throw new StandInServer.Refusal(1, "payment not completed");
            }
            return deposit(request.user());
        });
        server.route("pay/gppay/notify", request -> notify(request, false));
        server.route("getSubscriptionCommodities", request -> {
            JsonObject data = new JsonObject();
            data.add("commodities", seed.get("subscriptions"));
            return data;
        });
        server.route("order/create/subscription", this::subscriptionOrder);
        server.route("pay/gppay/subscription/notify", request -> notify(request, true));
        server.route("behavior", this::behavior);
    }

    /** The payment provider confirms a web payment: its order is credited. */
    public void markPaid(String txnId) throws StandInServer.Refusal {
        synchronized (server) {
            JsonObject order = byTxn(txnId);
            if (order == null || order.get("paid").getAsBoolean()) {
                throw new StandInServer.Refusal(1, "no unpaid transaction " + txnId);
            }
            credit(order);
        }
    }

    /** The orders of a user, oldest first. */
    public List<JsonObject> orders(String uid) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (server) {
            for (JsonObject order : orders.values()) {
                if (order.get("user").getAsString().equals(uid)) {
                    list.add(order);
                }
            }
        }
        return list;
    }

    /** The countries (with their payments) that serve the user's region. */
    private List<JsonObject> countries(JsonObject user) {
        int region = user.has("region") ? user.get("region").getAsInt() : 0;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject country : StandInServer.list(seed.get("countries"))) {
            for (JsonElement served : country.getAsJsonArray("regions")) {
                if (served.getAsInt() == region) {
                    list.add(country);
                }
            }
        }
        return list;
    }

    /** The first-top-up VIP offer is shown only to a user who never paid. */
    private Object charge(Request request) throws StandInServer.Refusal {
        JsonObject user = request.user();
        boolean paid = user.get("totalInpour").getAsInt() > 0;
        JsonArray countries = new JsonArray();
        for (JsonObject country : countries(user)) {
            JsonObject copy = country.deepCopy();
            for (JsonObject payment : StandInServer.list(copy.get("payments"))) {
                for (JsonObject commodity : StandInServer.list(payment.get("commodities"))) {
                    commodity.addProperty("vipForFirstTopUp", !paid && commodity.get("vipForFirstTopUp").getAsBoolean());
                }
            }
            countries.add(copy);
        }
        JsonObject data = new JsonObject();
        data.add("commodities", countries);
        data.add("offlineChannels", seed.get("offlineChannels"));
        return data;
    }

    /** A new unpaid order of the signed-in user for a pack that a payment of this type sells. */
    private JsonObject order(Request request, int payType) throws StandInServer.Refusal {
        JsonObject user = request.user();
        String commodityId = request.require("commodityId");
        for (JsonObject country : countries(user)) {
            for (JsonObject payment : StandInServer.list(country.get("payments"))) {
                if (payment.get("payType").getAsInt() != payType) {
                    continue;
                }
                for (JsonObject commodity : StandInServer.list(payment.get("commodities"))) {
                    if (commodity.get("uid").getAsString().equals(commodityId)) {
                        JsonObject order = newOrder(user, commodityId, commodity.get("price"));
                        order.addProperty("payType", payType);
                        order.add("diamonds", commodity.get("diamonds"));
                        order.add("vipForFirstTopUp", commodity.get("vipForFirstTopUp"));
                        order.add("page", payment.get("page"));
                        return order;
                    }
                }
            }
        }
        throw new StandInServer.Refusal(1, "no such commodity");
    }

    private Object subscriptionOrder(Request request) throws StandInServer.Refusal {
        JsonObject user = request.user();
        if (user.get("isValid").getAsInt() == 1 && Long.parseLong(user.get("endDate").getAsString()) > System.currentTimeMillis()) {
            throw new StandInServer.Refusal(1, "subscription not expired");
        }
        String productId = request.require("productId");
        for (JsonObject subscription : StandInServer.list(seed.get("subscriptions"))) {
            if (subscription.get("cid").getAsString().equals(productId)) {
                JsonObject order = newOrder(user, productId, subscription.get("price"));
                order.add("level", subscription.get("level"));
                order.add("days", subscription.get("days"));
                JsonObject data = new JsonObject();
                data.add("oid", order.get("oid"));
                data.add("totalFee", order.get("totalFee"));
                return data;
            }
        }
        throw new StandInServer.Refusal(1, "no such subscription");
    }

    private JsonObject newOrder(JsonObject user, String productId, JsonElement totalFee) {
        JsonObject order = new JsonObject();
        order.addProperty("oid", String.valueOf(nextOid++));
        order.add("user", user.get("uid"));
        order.addProperty("productId", productId);
        order.add("totalFee", totalFee);
        order.addProperty("paid", false);
        order.addProperty("reported", false);
        orders.put(order.get("oid").getAsString(), order);
        return order;
    }

    /**
     * A Play purchase of an order: credited once, for the user's own unpaid order of that product
     * (a package order on the subscription notify, a Play coin order on the other) and a purchase
     * token not used before.
     */
    private Object notify(Request request, boolean subscription) throws StandInServer.Refusal {
        JsonObject user = request.user();
        JsonObject order = orders.get(request.require("oid"));
        String token = request.require("purchaseToken");
        if (order == null || !order.get("user").getAsString().equals(user.get("uid").getAsString())
                || !order.get("productId").getAsString().equals(request.require("productId"))
                || order.has("level") != subscription || !subscription && order.get("payType").getAsInt() != 0) {
            throw new StandInServer.Refusal(1, "no such order");
        }
        if (order.get("paid").getAsBoolean() || tokens.contains(token)) {
            throw new StandInServer.Refusal(1, "already paid");
        }
        tokens.add(token);
        credit(order);
        return deposit(user);
    }

    private void credit(JsonObject order) throws StandInServer.Refusal {
        JsonObject user = server.accounts.user(order.get("user").getAsString());
        long now = System.currentTimeMillis();
        order.addProperty("paid", true);
        if (order.has("level")) {
            user.addProperty("isValid", 1);
            user.add("level", order.get("level"));
            user.addProperty("endDate", String.valueOf(now + order.get("days").getAsInt() * DAY));
            return;
        }
        int inpour = user.get("totalInpour").getAsInt();
        if (inpour == 0 && order.get("vipForFirstTopUp").getAsBoolean()) {
            user.addProperty("vipEndTime", now + seed.get("firstTopUpVipDays").getAsInt() * DAY);
        }
        user.addProperty("deposit", user.get("deposit").getAsInt() + order.get("diamonds").getAsInt());
        user.addProperty("totalInpour", inpour + order.get("totalFee").getAsInt());
    }

    /** A purchase event is recorded once, for the user's own paid order. */
    private Object behavior(Request request) throws StandInServer.Refusal {
        JsonObject order = orders.get(request.require("oid"));
        if (!"purchase".equals(request.require("event")) || order == null
                || !order.get("user").getAsString().equals(request.user().get("uid").getAsString())
                || !order.get("paid").getAsBoolean() || order.get("reported").getAsBoolean()) {
            throw new StandInServer.Refusal(1, "no paid order to report");
        }
        order.addProperty("reported", true);
        return null;
    }

    private static JsonObject deposit(JsonObject user) {
        JsonObject data = new JsonObject();
        data.add("deposit", user.get("deposit"));
        return data;
    }

    private JsonObject byTxn(String txnId) {
        for (JsonObject order : orders.values()) {
            if (order.has("txnId") && order.get("txnId").getAsString().equals(txnId)) {
                return order;
            }
        }
        return null;
    }
}
