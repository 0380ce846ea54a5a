package com.weltatra.yizhiliao.activity;

import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;

/**
 * Same success toast as MemberInfoReportCallback, for another report call on the member-info
 * screen.
 */
class MemberInfoReportAltCallback extends HttpCallback {
    MemberInfoReportAltCallback(MemberInfoActivity l){
        this.activity = l;
    }

    final MemberInfoActivity activity;

    @Override
    public void onSuccess(String msg) {
        activity.showToast(activity.getResources().getString(R.string.retport_succ));
    }
   }
