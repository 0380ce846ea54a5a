/*
 * Dialog base that sizes its window to full width and content height and applies a shared window
 * animation. The one-argument constructor uses the base dialog style, and the other takes any
 * theme.
 */
package com.weltatra.chatroom.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.live.heyoar.R;

public class BaseDialog extends Dialog {

    /**
     * Set during field initialisation, which runs after the Dialog super constructor has created
     * the window, so each constructor body can size it.
     */
    protected Window window = this.getWindow();

    public BaseDialog(Context context) {
        super(context, R.style.base_dialog);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.dialog_anim_style);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.dialog_anim_style);
    }
}
