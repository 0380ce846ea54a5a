/*
 * Accepts DataCallback calls to no effect. reset forwards to a NoOpListener and send forwards its
 * message to a SilentListener, and both of these ignore every argument. The other three overrides
 * are empty.
 */
package com.weltatra.yizhiliao.h.listener;

import com.weltatra.web.callback.DataCallback;

import java.util.List;

/**
 * 组合监听器 - 将回调转发给内部的两个监听器
 */
public class CompositeListener extends DataCallback {

    private Listener noOpListener;
    private Listener silentListener;

    public CompositeListener() {
        this.noOpListener = new NoOpListener();
        this.silentListener = new SilentListener();
    }

    @Override
    public void reset() {
        this.noOpListener.dispatch();
    }

    @Override
    public <T> void accept(T value) {
    }

    @Override
    public <T> void acceptAll(List<T> values) {
    }

    @Override
    public void dispatch(Object... values) {
    }

    @Override
    public void send(String message) {
        this.silentListener.dispatch(message);
    }
}
