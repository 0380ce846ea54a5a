/*
 * Finishes an activity through one shared instance, ignoring null and activities already
 * finishing, so calling it twice for one screen does no harm.
 */
package lib.chat.room.util;

import android.app.Activity;

/**
 * Closes screens for the chat-room code.
 */
public class AppManager {

    private static final AppManager instance = new AppManager();

    public static AppManager getInstance() {
        return instance;
    }

    public void finishActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
