/*
 * Keeps one process-wide BillingClient and a list of Handlers that receive result messages. init
 * must run first and connects only once. querySkuDetails caches prices in SkuManager, and
 * launchPurchase depends on that cache. A purchase arrives through onPurchasesUpdated, or through
 * getPendingPurchases followed by handlePurchases. It is sent to the server for verification, and
 * only a verified one is settled with the store before OrderRecorder reports it and handlers get
 * 24093.
 */
package com.weltatra.yizhiliao.pay;

import android.app.Activity;
import android.os.Handler;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.result.BaseResult;
import com.weltatra.yizhiliao.utils.ApiUrls;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.LogUtils;
import com.weltatra.yizhiliao.utils.OrderRecorder;
import com.weltatra.yizhiliao.utils.PrefsManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Google Play Billing for the top-up and VIP screens. It connects to the Play store, fetches the
 * products' local prices, starts purchases and subscriptions, and turns a finished purchase into
 * credit: the app's server verifies it first, then it is consumed (top-up) or acknowledged
 * (subscription) and OrderRecorder reports the paid order. Registered handlers get 24091 (obj: the
 * List of SkuDetails), 24093 (a purchase went through), 24092 (cancelled or refused) and 104 (a
 * subscription could not be started).
 * Without a Play store nothing connects: no prices, no purchase, and launchPurchase returns false.
 */
public class ActivityInitHelper {

    private static final String TAG = "ActivityInitHelper";
    /**
     * Message codes, sent as Message.what to every registered handler.
     */
    private static final int SKU_DETAILS = 24091;
    private static final int PURCHASE_FAILED = 24092;
    private static final int PURCHASE_DONE = 24093;
    private static final int SUBSCRIPTION_FAILED = 104;

    /**
     * Copy-on-write, so dispatch can loop over the list while handlers are added or removed
     * without a ConcurrentModificationException.
     */
    private static final List<Handler> handlers = new CopyOnWriteArrayList<>();
    /**
     * Set once by init and kept for the life of the process. Every store call checks it through
     * ready().
     */
    private static BillingClient client;

    public static synchronized void init(Activity activity) {
        // Second and later calls return at once, whatever activity they pass.
        if (client != null) {
            return;
        }
        // The application context keeps the long-lived client from holding the first activity.
        client = BillingClient.newBuilder(activity.getApplicationContext())
                .setListener(ActivityInitHelper::onPurchasesUpdated)
                .enablePendingPurchases()
                .build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // The setup result is only logged and nothing is queried here. A querySkuDetails
                // call made before setup finishes therefore sends nothing.
                LogUtils.debug(TAG, "billing setup " + result.getResponseCode() + " " + result.getDebugMessage());
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtils.debug(TAG, "billing service disconnected");
            }
        });
    }

    private static boolean ready() {
        // isReady is false until setup succeeds and again after the service disconnects.
        return client != null && client.isReady();
    }

    public static void addHandler(Handler handler) {
        // Duplicates are ignored, so a handler gets each message only once.
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    /**
     * A handler stays registered until it is removed here, and it receives every message until
     * then.
     */
    public static void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    private static void dispatch(int what, Object obj) {
        for (Handler handler : handlers) {
            // Each handler gets its own Message, but all of them share the same obj instance.
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }

    /** Fetches the store details of SkuManager's one-time products; handlers get them as 24091. */
    public static void querySkuDetails(Activity activity) {
        query(BillingClient.SkuType.INAPP, SkuManager.getInAppIds(), (result, list) -> {
            // A failed query sends no message, so a waiting screen receives no prices.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                // Cached before dispatch, so a handler reacting to 24091 can already call
                // launchPurchase and find the details.
                SkuManager.putDetails(list);
                dispatch(SKU_DETAILS, list);
            }
        });
    }

    private static void query(String type, List<String> ids, SkuDetailsResponseListener listener) {
        // Returns without calling the listener, so neither a result nor an error message follows.
        if (!ready() || ids.isEmpty()) {
            return;
        }
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setType(type).setSkusList(new ArrayList<>(ids)).build(), listener);
    }

    /** Purchases the store holds as bought but not yet consumed or acknowledged. */
    public static List<Purchase> getPendingPurchases(Activity activity) {
        List<Purchase> pending = new ArrayList<>();
        if (!ready()) {
            return pending;
        }
        // Both one-time and subscription products are checked.
        for (String type : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
            List<Purchase> owned = client.queryPurchases(type).getPurchasesList();
            for (Purchase purchase : owned == null ? Collections.<Purchase>emptyList() : owned) {
                // Purchases still pending payment are skipped. Only bought purchases that are not
                // yet acknowledged are returned, and an unconsumed one-time purchase counts as not
                // acknowledged.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                    pending.add(purchase);
                }
            }
        }
        return pending;
    }

    /** Has the server verify each bought purchase; a verified one is then consumed or acknowledged. */
    public static void handlePurchases(List<Purchase> purchases) {
        for (final Purchase purchase : purchases) {
            // Pending or product-less purchases are skipped without any message.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || purchase.getSkus().isEmpty()) {
                continue;
            }
            // Only the first product id of a purchase is used.
            final String productId = purchase.getSkus().get(0);
            final boolean subscription = SkuManager.isSubscription(productId);
            JSONObject body = new JSONObject();
            try {
                // launch stores the order id as the profile id, so it comes back here as oid for
                // the server to match the order.
                body.put("oid", purchase.getAccountIdentifiers() == null ? null : purchase.getAccountIdentifiers().getObfuscatedProfileId());
                body.put("productId", productId);
                body.put("purchaseToken", purchase.getPurchaseToken());
            } catch (JSONException e) {
                // If the body cannot be built, this purchase is skipped with no message.
                continue;
            }
            // The product type picks the verification endpoint.
            String url = subscription ? ApiUrls.gpaySubscriptionNotifyUrl : ApiUrls.gppayNotifyUrl;
            ApiClient.getInstance().post(url, body.toString(), new HttpCallback() {
                @Override
                public void onSuccess(String s) {
                    BaseResult result = JsonUtils.fromJson(s, BaseResult.class);
                    // Result 0 means the server verified the purchase, and only then is it settled
                    // with the store. An unverified purchase stays unsettled, so
                    // getPendingPurchases can return it again for another try.
                    if (result != null && result.getResult() == 0) {
                        settle(purchase, subscription);
                        OrderRecorder.reportPending();
                        // Sent once per verified purchase, with no obj.
                        dispatch(PURCHASE_DONE, null);
                    } else {
                        dispatch(PURCHASE_FAILED, null);
                    }
                }

                @Override
                public void onFailure(Map<String, ?> error) {
                    // On a network failure the purchase is not settled and remains for a later
                    // getPendingPurchases pass.
                    dispatch(PURCHASE_FAILED, null);
                }
            });
        }
    }

    private static void settle(Purchase purchase, boolean subscription) {
        // Needs the connected client; otherwise it returns without consuming or acknowledging.
        if (!ready()) {
            return;
        }
        // Subscriptions are acknowledged and kept. One-time packs are consumed so the same product
        // can be bought again.
        if (subscription) {
            client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                    result -> LogUtils.debug(TAG, "acknowledged " + result.getResponseCode()));
        } else {
            client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                    (result, token) -> LogUtils.debug(TAG, "consumed " + result.getResponseCode()));
        }
    }

    private static void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Only OK with a list goes on to verification. Cancellation, any error code or a null list
        // all send 24092.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
        } else {
            dispatch(PURCHASE_FAILED, null);
        }
    }

    /** Starts the Play purchase sheet; false when the store or the product's details are missing. */
    public static boolean launchPurchase(Activity activity, String productId, String orderId) {
        // Details come from the cache filled by querySkuDetails. Before that has succeeded, this
        // returns false.
        SkuDetails details = SkuManager.getDetails(productId);
        if (!ready() || details == null) {
            return false;
        }
        // The current user id from PrefsManager goes in as the account id.
        return launch(activity, details, orderId, PrefsManager.getInstance().getUserId());
    }

    private static boolean launch(Activity activity, SkuDetails details, String orderId, String uid) {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(details)
                .setObfuscatedAccountId(uid)
                .setObfuscatedProfileId(orderId)
                .build();
        // True only means the sheet opened. The outcome arrives later through onPurchasesUpdated.
        return client.launchBillingFlow(activity, params).getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /** Fetches the subscription's details, then starts the Play subscription sheet; 104 if it cannot. */
    public static void launchSubscription(final Activity activity, String productId, final String orderId, final String uid) {
        if (!ready()) {
            // With no connected client, 104 is sent at once rather than after a query.
            dispatch(SUBSCRIPTION_FAILED, null);
            return;
        }
        // Subscription details are fetched fresh on each call and are not cached in SkuManager.
        query(BillingClient.SkuType.SUBS, Collections.singletonList(productId), (result, list) -> {
            // A query error, a null or empty list, or a refused launch all lead to 104. A
            // successful launch sends nothing here; its outcome goes through onPurchasesUpdated.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null || list.isEmpty()
                    || !launch(activity, list.get(0), orderId, uid)) {
                dispatch(SUBSCRIPTION_FAILED, null);
            }
        });
    }
}
