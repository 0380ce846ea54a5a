package com.weltatra.yizhiliao.activity;

import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;

/**
 * On a successful blacklist request, shows the report-success toast on the member-info screen.
 * Only onSuccess is overridden here.
 */
class MemberInfoReportCallback extends HttpCallback {
    MemberInfoReportCallback(MemberInfoActivity activity){
        this.activity = activity;
    }

    final MemberInfoActivity activity;

    @Override
    public void onSuccess(String msg) {

        activity.showToast(activity.getResources().getString(R.string.retport_succ));
    }
}
