/*
 * Starts app-wide services and holds shared state that outlives any one screen. onCreate sets the
 * singleton, prepares display metrics and storage, restores the saved user, starts activity
 * tracking and requests the remote config. The signed-in user is static and mirrored to the
 * "account" file by setUserInfo. The gift list, worker thread and video cache are created lazily
 * on first request.
 */
package com.weltatra.yizhiliao.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.danikula.videocache.HttpProxyCacheServer;
import com.facebook.FacebookSdk;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.chat.RongChatManager;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.Gifts;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.result.GiftsResult;
import com.weltatra.yizhiliao.utils.AppConfigUtil;
import com.weltatra.yizhiliao.utils.AppUtil;
import com.weltatra.yizhiliao.utils.DateUtils;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.StorageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.util.app.activity.ActivityStack;
import io.agora.openvcall.model.WorkerThread;

/**
 * The application: holds the signed-in user (kept in the "account" file across restarts), the
 * gift list, the video cache, the Agora worker thread, the contact details and keys from the
 * remote config, and registers every activity in the ActivityStack.
 */
public class MyApplication extends Application {

    /**
     * Null until onCreate runs, so getInstance must not be used before the application is created.
     */
    private static MyApplication instance;
    /**
     * Restored from the "account" file at start-up and replaced through setUserInfo.
     */
    private static Broadcaster userInfo;

    /** When the user info was last stored (epoch millis). */
    public static long lastInfoTime;

    /** Customer-service contacts from the remote config. */
    public static String serviceEmail = "";
    public static String whatsappNumber = "";

    private final List<Gifts> gifts = new ArrayList<>();
    private boolean giftsLoading;
    private final List<HashMap<String, String>> notifyList = new ArrayList<>();
    private final CallStatus callStatus = new CallStatus();
    private WorkerThread workerThread;
    private HttpProxyCacheServer proxy;
    private String appsFlyerKey;
    private String adjustToken;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppUtil.getInstance().initDisplayMetrics(this);
        StorageUtil.init(this);
        String account = StorageUtil.readFile("account");
        // An empty file, as written after logout, or content that does not parse both give no
        // user.
        userInfo = TextUtils.isEmpty(account) ? null : JsonUtils.fromJson(account, Broadcaster.class);
        registerActivityLifecycleCallbacks(new ActivityTracker());
        // The handler runs on the main looper, so whatever the config fetch sends through it runs
        // on the main thread.
        new AppConfigUtil().fetchConfig(new Handler(Looper.getMainLooper()));
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, never on production devices, so
        // the worker thread is not stopped this way there.
        deInitWorkerThread();
        super.onTerminate();
    }

    /**
     * The signed-in user, or null.
     */
    public static Broadcaster getUserInfo() {
        return userInfo;
    }

    /**
     * Stores the signed-in user (null after logout) and writes it to the "account" file.
     */
    public static void setUserInfo(Broadcaster user) {
        userInfo = user;
        if (user != null) {
            lastInfoTime = System.currentTimeMillis();
        }
        // An empty string is written for null, which onCreate reads back as no user.
        StorageUtil.writeFile("account", user == null ? "" : JsonUtils.toJson(user), Context.MODE_PRIVATE);
    }

    /**
     * Fetches the signed-in user's info (balance included) again and stores it.
     */
    public void refreshUserInfo() {
        ApiClient.getInstance().getUserInfo(new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                BroadcasterInfoResult info = JsonUtils.fromJson(result, BroadcasterInfoResult.class);
                // An answer that fails or does not parse leaves the current user unchanged.
                if (info != null && info.getResult() == 0 && info.getData() != null) {
                    setUserInfo(info.getData());
                }
            }
        });
    }

    /**
     * Tells the server the signed-in user is still here.
     */
    public void keepAlive() {
        if (userInfo != null) {
            // The answer is not read here; the base callback receives it.
            ApiClient.getInstance().requestAnchorInfo(new HttpCallback());
        }
    }

    /**
     * The gifts that can be sent; loaded from the server on first use, so it may still be empty.
     */
    public List<Gifts> getGifts() {
        // giftsLoading stops repeated calls from sending duplicate requests while one is in
        // flight. After a failure the flag is reset, so the next call tries again.
        if (gifts.isEmpty() && !giftsLoading) {
            giftsLoading = true;
            ApiClient.getInstance().getGiftList(new HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    giftsLoading = false;
                    GiftsResult list = JsonUtils.fromJson(result, GiftsResult.class);
                    if (list != null && list.getResult() == 0 && list.getData() != null) {
                        // The same list object is refilled in place, so callers that kept the
                        // reference see the gifts once they arrive.
                        gifts.clear();
                        gifts.addAll(list.getData());
                    }
                }

                @Override
                public void onFailure(Map<String, ?> error) {
                    giftsLoading = false;
                }
            });
        }
        return gifts;
    }

    public void addActivity(Activity activity) {
        ActivityStack.getInstance().addActivity(activity);
    }

    /**
     * Ids of the incoming-call notifications shown, under "notifyId".
     */
    public List<HashMap<String, String>> getNotifyList() {
        return notifyList;
    }

    public CallStatus getCallStatus() {
        return callStatus;
    }

    /**
     * The extra of an outgoing chat-room text: its send time, 13 digits of epoch millis.
     */
    public long getMessageExtra() {
        return System.currentTimeMillis();
    }

    /**
     * The locale part of the web pages' paths, after the user's server region.
     */
    public String getPageLocale() {
        return RongChatManager.getLocaleTag();
    }

    /**
     * The video cache; videos are played through the URL it gives.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        // Any context works, because the application is taken from it; one cache server is created
        // and reused.
        MyApplication app = (MyApplication) context.getApplicationContext();
        if (app.proxy == null) {
            app.proxy = new HttpProxyCacheServer(app);
        }
        return app.proxy;
    }

    /**
     * Synchronized so two threads cannot start two workers. The first caller blocks in
     * waitForReady until the engine thread is ready.
     */
    public synchronized void initWorkerThread() {
        if (workerThread == null) {
            workerThread = new WorkerThread(getApplicationContext());
            workerThread.start();
            workerThread.waitForReady();
        }
    }

    public synchronized WorkerThread getWorkerThread() {
        return workerThread;
    }

    /**
     * Clearing the field lets a later initWorkerThread start a new thread.
     */
    public synchronized void deInitWorkerThread() {
        if (workerThread != null) {
            workerThread.exit();
            workerThread = null;
        }
    }

    public void initFacebook(String appId, FacebookSdk.InitializeCallback callback) {
        FacebookSdk.setApplicationId(appId);
        FacebookSdk.sdkInitialize(this, callback);
    }

    public void setAppsFlyerKey(String key) {
        appsFlyerKey = key;
    }

    public void setRongCloudAppId(String appId) {
        // The app id is kept in DateUtils.appKey.
        DateUtils.appKey = appId;
    }

    public void setAdjustToken(String token) {
        adjustToken = token;
    }

    /**
     * The state of the incoming call being shown (1 while it rings).
     */
    public static class CallStatus {
        /**
         * Starts at 0 until a ringing call sets it.
         */
        private int status;

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * Keeps the ActivityStack in step with the activities' lives.
     */
    private class ActivityTracker implements ActivityLifecycleCallbacks {
        /**
         * Each activity is added when it is created and removed when destroyed, so the stack holds
         * exactly the live activities.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            addActivity(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ActivityStack.getInstance().removeActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
