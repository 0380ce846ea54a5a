package com.weltatra.yizhiliao.activity;

import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;

/**
 * Same success toast as MessageChatReportCallback, for another report call on the chat screen.
 */
class MessageChatReportAltCallback extends HttpCallback {
    MessageChatReportAltCallback(MessageChatActivity a){
        this.activity = a;
    }

    final MessageChatActivity activity;

    @Override
    public void onSuccess(String msg) {
        activity.showToast(activity.getResources().getString(R.string.retport_succ));
    }
}
