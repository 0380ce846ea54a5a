/*
 * The callback a WeakHandler calls for each message, on the thread of the handler's looper.
 */
package com.weltatra.yizhiliao.handler;

import android.os.Message;

/**
 * An owner of a WeakHandler: receives the handler's messages.
 */
public interface MessageHandler {

    void doHandler(Message msg);
}
