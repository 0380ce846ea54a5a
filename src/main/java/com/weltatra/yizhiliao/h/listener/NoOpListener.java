/*
 * Accepts any number of values and ignores all of them.
 */
package com.weltatra.yizhiliao.h.listener;

/**
 * 空实现监听器
 */
public class NoOpListener implements Listener {

    @Override
    public void dispatch(Object... values) {
        // 不处理任何事件
    }
}
