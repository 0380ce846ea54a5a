/*
 * Takes the id only from setApplicationId; the Facebook SDK also reads it from manifest meta-data.
 */
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for the Facebook SDK's FacebookSdk (initialisation only; the app reports no events
 * here). Initialising needs the application id first, as with the real SDK; the callback then
 * runs on the main looper.
 */
public final class FacebookSdk {

    private static String applicationId;

    private FacebookSdk() {
    }

    public interface InitializeCallback {
        void onInitialized();
    }

    public static synchronized void setApplicationId(String id) {
        applicationId = id;
    }

    public static synchronized void sdkInitialize(Context context, final InitializeCallback callback) {
        if (applicationId == null || applicationId.isEmpty()) {
            throw new IllegalStateException("A Facebook application id must be set before initialising");
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::onInitialized);
        }
    }
}
