/*
 * Handles the server reply to a follow or unfollow request from MemberInfoActivity. It stores the
 * requested state on the shown broadcaster and passes the screen update to UpdateLikeTask on the
 * UI thread.
 */
package com.weltatra.yizhiliao.activity;

import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.result.BaseResult;
import com.weltatra.yizhiliao.utils.JsonUtils;

class FollowCallback extends HttpCallback {
    final MemberInfoActivity activity;
    final int followState;

    FollowCallback(MemberInfoActivity activity, int followState) {
        this.activity = activity;
        this.followState = followState;
    }

    @Override
    public void onSuccess(String result) {
        BaseResult res = JsonUtils.fromJson(result, BaseResult.class);
        // Only a result of 0 counts as success; any other result leaves both state and screen as
        // they were.
        if (res.getResult() == 0) {
            activity.broadcaster.setFollowState(followState);
            activity.runOnUiThread(new UpdateLikeTask(this));
        }
    }

}
