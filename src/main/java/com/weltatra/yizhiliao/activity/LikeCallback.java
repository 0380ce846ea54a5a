/*
 * Handles the server reply to a follow or unfollow request from the video page: when the parsed
 * result code is 0 it stores the requested follow state on the page's broadcaster and queues the
 * visible update on the UI thread.
 */
package com.weltatra.yizhiliao.activity;

import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.result.BaseResult;
import com.weltatra.yizhiliao.utils.JsonUtils;

class LikeCallback extends HttpCallback {
    final int followState;
    final VideoViewPlayActivity activity;

    LikeCallback(VideoViewPlayActivity activity, int followState) {
        this.activity = activity;
        this.followState = followState;
    }

    @Override
    public void onSuccess(String msg) {
        BaseResult result = JsonUtils.fromJson(msg, BaseResult.class);
        if (result.getResult() == 0) {
            activity.broadcaster.setFollowState(followState);
            activity.runOnUiThread(new LikeUpdater(this));
        }
    }
}
