package io.rong.imlib;

import io.rong.imlib.model.Message;

/**
 * Stands in for RongCloud IMLib's IRongCallback; only the send callback is used.
 */
public interface IRongCallback {

    interface ISendMessageCallback {
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }
}
