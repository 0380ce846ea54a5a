package com.weltatra.yizhiliao.h.listener;

/**
 * 事件监听器接口
 *
 * @param <T> 事件参数类型
 */
public interface Listener<T> {
    /**
     * Generic varargs; callers may pass no values at all, as reset does.
     */
    void dispatch(T... values);
}
