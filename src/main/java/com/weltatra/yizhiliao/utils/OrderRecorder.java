/*
 * Keeps pending orders as one JSON list in a preference string and reports each one's purchase
 * until the server accepts it. saveOrder appends an entry, reportPending sends one request for
 * each entry whose state is "0", and a reply with result 0 calls remove for that id. Every change
 * reads the whole list, edits it and writes it back, and the synchronized methods keep two such
 * changes from interleaving.
 */
package com.weltatra.yizhiliao.utils;

import com.google.gson.reflect.TypeToken;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.result.BaseResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Remembers each order created before its payment starts (preferences "pay_orders") and reports
 * the purchase event of every pending one, with its revenue scaled by afScale (AppsFlyer) and
 * fbScale (Facebook) from the remote config; an order leaves the list once the server has
 * recorded the event, which it does only for a paid order.
 */
public class OrderRecorder {

    private static final String KEY = "pay_orders";

    /**
     * Revenue multipliers for the two reported amounts; at 1 the plain amount is sent.
     */
    public static float afScale = 1f;
    public static float fbScale = 1f;

    private static class Order {
        String orderId;
        String productId;
        int payType;
        String state;
        int totalFee;
    }

    /**
     * state "0" marks an order not yet reported; totalFee is in cents.
     */
    public static synchronized void saveOrder(String orderId, String productId, int payType, String state, int totalFee) {
        Order order = new Order();
        order.orderId = orderId;
        order.productId = productId;
        order.payType = payType;
        order.state = state;
        order.totalFee = totalFee;
        // There is no check for an existing orderId, so saving one twice keeps two entries, and
        // remove later drops both.
        List<Order> orders = load();
        orders.add(order);
        store(orders);
    }

    public static synchronized void reportPending() {
        for (final Order order : load()) {
            if (!"0".equals(order.state)) {
                continue;
            }
            // Cents to units: totalFee 1999 gives 19.99, which is sent as 29.985 when afScale is
            // 1.5.
            float revenue = order.totalFee / 100f;
            ApiClient.getInstance().reportPurchase(order.orderId, order.productId, order.totalFee,
                    revenue * afScale, revenue * fbScale, new HttpCallback() {
                        @Override
                        public void onSuccess(String result) {
                            BaseResult res = JsonUtils.fromJson(result, BaseResult.class);
                            // A reply that does not parse or has a non-zero result leaves the
                            // order stored, so the next call sends it again.
                            if (res != null && res.getResult() == 0) {
                                remove(order.orderId);
                            }
                        }
                    });
        }
    }

    private static synchronized void remove(String orderId) {
        List<Order> orders = load();
        Iterator<Order> it = orders.iterator();
        while (it.hasNext()) {
            if (it.next().orderId.equals(orderId)) {
                it.remove();
            }
        }
        store(orders);
    }

    private static List<Order> load() {
        List<Order> orders = JsonUtils.fromJson(PrefsManager.getInstance().getString(KEY),
                new TypeToken<List<Order>>() {
                }.getType());
        // A null parse result becomes a fresh empty list, so callers can always add to it and
        // store it.
        return orders == null ? new ArrayList<>() : orders;
    }

    private static void store(List<Order> orders) {
        PrefsManager.getInstance().putString(KEY, JsonUtils.toJson(orders));
    }
}
