package com.weltatra.yizhiliao.i.notify;

/**
 * 事件回调接口
 */
public interface RoomEventListener {
    /**
     * The RTM login reports a failure code, a forced logout code, or success with the user and channel.
     */
    void onLoginFailed(int code);

    void onLoginSuccess(String userId, String channelName);

    void onForceLogout(int reason);
}
