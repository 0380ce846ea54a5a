package com.weltatra.yizhiliao.activity;

import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;

/**
 * On a successful report request, shows the report-success toast on the chat screen, the same
 * toast MessageChatReportCallback shows for the blacklist request.
 */
class MessageChatReportAltCallback extends HttpCallback {
    MessageChatReportAltCallback(MessageChatActivity activity){
        this.activity = activity;
    }

    final MessageChatActivity activity;

    @Override
    public void onSuccess(String msg) {
        activity.showToast(activity.getResources().getString(R.string.retport_succ));
    }
}
