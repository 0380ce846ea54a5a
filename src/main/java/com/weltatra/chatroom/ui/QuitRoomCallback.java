/*
 * Closes the chat room activity once leaving the RongIM room completes, whether that succeeded or
 * failed; on failure the error code is logged first.
 */
package com.weltatra.chatroom.ui;

import com.weltatra.yizhiliao.utils.LogUtils;

import io.rong.imlib.RongIMClient;

class QuitRoomCallback extends RongIMClient.OperationCallback {
    final ChatRoomActivity activity;

    QuitRoomCallback(ChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(RongIMClient.ErrorCode e) {
        LogUtils.error("room", "退出房间失败! errorCode = " + e);
        activity.finish();
    }

    @Override
    public void onSuccess() {
        activity.finish();
    }
}
