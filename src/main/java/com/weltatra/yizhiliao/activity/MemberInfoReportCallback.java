package com.weltatra.yizhiliao.activity;

import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;

/**
 * On a successful report request, shows the report-success toast on the member-info screen. Only
 * onSuccess is overridden here.
 */
class MemberInfoReportCallback extends HttpCallback {
    MemberInfoReportCallback(MemberInfoActivity l){
        this.activity = l;
    }

    final MemberInfoActivity activity;

    @Override
    public void onSuccess(String msg) {

        activity.showToast(activity.getResources().getString(R.string.retport_succ));
    }
}
