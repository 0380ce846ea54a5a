/*
 * Dialog button handler that starts the recharge screen from the given activity; the call screen
 * stays underneath because nothing finishes it.
 */
package com.weltatra.yizhiliao.activity.video;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.weltatra.yizhiliao.activity.AccountActivity;

/**
 * OK on the low-balance alert during a call: opens the recharge screen over the call.
 */
class NoMoneyClickListener implements DialogInterface.OnClickListener {
    /**
     * The screen that owns the dialog; it starts the recharge screen, so it must still be alive
     * when OK is pressed.
     */
    private final Activity activity;

    NoMoneyClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(activity, AccountActivity.class));
    }
}
