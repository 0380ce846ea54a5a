package com.weltatra.yizhiliao.i.notify;

/**
 * 事件回调接口
 */
public interface RoomEventListener {
    /**
     * Implementations receive a result code, two strings, or an index through separate callbacks.
     */
    void onCode(int resultCode);

    void onValues(String message1, String message2);

    void onIndex(int resultIndex);
}
