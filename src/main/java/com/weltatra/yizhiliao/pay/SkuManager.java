/*
 * Keeps process-wide static state: the product ids on offer and the SkuDetails fetched for them.
 * Every method is synchronized on the class, so one thread can replace the ids while another reads
 * them. setProductIds decides which ids count as subscriptions. putDetails fills the lookup that
 * getDetails reads by id.
 */
package com.weltatra.yizhiliao.pay;

import com.android.billingclient.api.SkuDetails;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Google Play product ids the current screen sells (one-time top-ups and subscriptions) and
 * the store details (price) last fetched for them.
 */
public class SkuManager {

    /**
     * Both lists start empty, so a query made before setProductIds finds nothing rather than
     * hitting null.
     */
    private static List<String> inAppIds = Collections.emptyList();
    private static List<String> subsIds = Collections.emptyList();
    private static final Map<String, SkuDetails> details = new HashMap<>();

    /** Replaces the list of each kind given; null keeps that kind's list. */
    public static synchronized void setProductIds(String[] inApp, String[] subs) {
        if (inApp != null) {
            inAppIds = Arrays.asList(inApp);
        }
        if (subs != null) {
            subsIds = Arrays.asList(subs);
        }
    }

    static synchronized List<String> getInAppIds() {
        return inAppIds;
    }

    static synchronized boolean isSubscription(String productId) {
        return subsIds.contains(productId);
    }

    static synchronized void putDetails(List<SkuDetails> list) {
        for (SkuDetails item : list) {
            // An entry whose id is already present replaces the earlier one, so the map always
            // holds the newest details per id.
            details.put(item.getSku(), item);
        }
    }

    static synchronized SkuDetails getDetails(String productId) {
        return details.get(productId);
    }
}
