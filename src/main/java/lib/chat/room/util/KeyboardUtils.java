/*
 * Sets a window's soft-input mode, and hides the keyboard from the window a given view belongs to.
 */
package lib.chat.room.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public class KeyboardUtils {

    /**
     * Starts the screen with the keyboard hidden and resizes it when the keyboard opens, so an
     * input at the bottom stays visible.
     */
    public static void init(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public static void hideSoftInput(View view, Context context) {
        // getSystemService may return null, and then nothing is hidden. The token comes from the
        // view, so the view must be attached to a window for the hide to reach it.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
