/*
 * dispatch takes any values and does nothing with them.
 */
package com.weltatra.yizhiliao.h.listener;

/**
 * 静默监听器
 */
public class SilentListener implements Listener {

    @Override
    public void dispatch(Object... values) {
        // 不处理任何事件
    }
}
