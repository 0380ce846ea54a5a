/*
 * Writes and reads one Serializable under a fixed extra key. openActivity puts the object and
 * starts the screen, and the started screen gets it back with getIntentData and casts it itself.
 */
package lib.chat.room.util;

import android.app.Activity;
import android.content.Intent;

import java.io.Serializable;

/**
 * Hands a chat room (or any Serializable) from one screen to the next through one intent extra.
 */
public class ChatRoomHelper {

    private static final String KEY_OBJECT = "com_framework_app_UI_2_UI_KEY_OBJECT";

    /**
     * The object the screen was opened with, or null.
     */
    public static Object getIntentData(Activity activity) {
        // Returns null when the screen was started without the extra.
        return activity.getIntent().getSerializableExtra(KEY_OBJECT);
    }

    public static void openActivity(Activity activity, Class<? extends Activity> cls, Serializable data) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra(KEY_OBJECT, data);
        activity.startActivity(intent);
    }
}
