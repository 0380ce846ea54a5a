/*
 * Watches for the screen-on broadcast and asks the shared RongConnectionManager to check its
 * connection status. Every other action that reaches it is ignored.
 */
package com.weltatra.yizhiliao.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weltatra.yizhiliao.server.RongConnectionManager;

/**
 * Screen on/off receiver of the main screen: when the screen comes back on, the IM connections
 * (Agora RTM and RongCloud) are checked and reconnected if they dropped while it was off.
 */
public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only ACTION_SCREEN_ON starts the check, so a screen-off broadcast does nothing.
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            RongConnectionManager.SingletonHolder.getInstance().checkConnectionStatus();
        }
    }
}
