/*
 * Posts one call to RongConnectionManager's checkConnectionStatus onto the main thread's queue, so
 * it runs after whatever the main thread is doing now, even when init is called from another
 * thread.
 */
package com.weltatra.yizhiliao.utils;

import android.os.Handler;
import android.os.Looper;

import com.weltatra.yizhiliao.server.RongConnectionManager;

/**
 * Start-of-session work of the home screen: brings up the IM connections (Agora RTM login and the
 * RongCloud connect) once the home screen has finished its own startup, which includes the
 * RongCloud client init.
 */
public class AppStartupHelper {

    public static void init() {
        new Handler(Looper.getMainLooper()).post(() ->
                RongConnectionManager.SingletonHolder.getInstance().checkConnectionStatus());
    }
}
