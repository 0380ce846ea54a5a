/*
 * Routes messages to an owner it does not keep alive. The one-argument constructor binds to the
 * main looper, so doHandler runs on the main thread unless another looper is given.
 */
package com.weltatra.yizhiliao.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that passes each message to its owner's doHandler. The owner is held weakly, so a
 * message still queued does not keep a closed screen alive; messages for a collected owner are
 * dropped.
 */
public class WeakHandler<T extends MessageHandler> extends Handler {

    private final WeakReference<T> owner;

    public WeakHandler(T owner) {
        this(owner, Looper.getMainLooper());
    }

    public WeakHandler(T owner, Looper looper) {
        super(looper);
        this.owner = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        // Read once into a local, so the owner cannot be collected between the null check and the
        // call.
        T target = owner.get();
        if (target != null) {
            target.doHandler(msg);
        }
    }
}
