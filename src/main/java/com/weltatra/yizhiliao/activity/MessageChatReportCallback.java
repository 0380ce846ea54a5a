package com.weltatra.yizhiliao.activity;

import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;

/**
 * On a successful blacklist request, shows the report-success toast on the message-chat screen.
 * Only onSuccess is overridden here.
 */
class MessageChatReportCallback extends HttpCallback {
    MessageChatReportCallback(MessageChatActivity activity){
        this.activity = activity;
    }

    final MessageChatActivity activity;

    @Override
    public void onSuccess(String msg) {
        activity.showToast(activity.getResources().getString(R.string.retport_succ));
    }
}
