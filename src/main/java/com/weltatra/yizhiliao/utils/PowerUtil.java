/*
 * Takes a screen wake lock that also turns the screen on, and a keyguard lock, both in the
 * constructor; releaseWake lets only the screen go dark, while release ends both.
 */
package com.weltatra.yizhiliao.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the screen lit and the keyguard down from construction until released.
 */
public class PowerUtil {

    private final PowerManager.WakeLock wakeLock;
    private final KeyguardManager.KeyguardLock keyguardLock;

    public PowerUtil(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "memechat:power");
        wakeLock.acquire();
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = km.newKeyguardLock("memechat");
        keyguardLock.disableKeyguard();
    }

    public void releaseWake() {
        // The isHeld check lets releaseWake run more than once, and lets release follow it.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Releases the wake lock and lets the keyguard back.
     */
    public void release() {
        releaseWake();
        keyguardLock.reenableKeyguard();
    }
}
