package com.weltatra.yizhiliao.activity;

import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;

/**
 * On a successful report request, shows the report-success toast on the member-info screen, the
 * same toast MemberInfoReportCallback shows for the blacklist request.
 */
class MemberInfoReportAltCallback extends HttpCallback {
    MemberInfoReportAltCallback(MemberInfoActivity activity){
        this.activity = activity;
    }

    final MemberInfoActivity activity;

    @Override
    public void onSuccess(String msg) {
        activity.showToast(activity.getResources().getString(R.string.retport_succ));
    }
}
