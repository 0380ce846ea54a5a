/*
 * Wraps the system NotificationManager, fetched once in the constructor, and cancels notifications
 * by id through calcleId.
 */
package com.weltatra.yizhiliao.model;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Removes the app's status-bar notifications by id (e.g. the incoming-call notices once the call
 * screen is shown).
 */
public class NoticeManager {
    private final NotificationManager notificationManager;

    public NoticeManager(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * notifyId must be the same id the notification was posted with.
     */
    public void calcleId(int notifyId) {
        notificationManager.cancel(notifyId);
    }
}
