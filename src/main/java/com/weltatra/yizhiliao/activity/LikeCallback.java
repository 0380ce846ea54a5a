package com.weltatra.yizhiliao.activity;

import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.result.BaseResult;
import com.weltatra.yizhiliao.utils.JsonUtils;

/**
 * Applies a follow change only when the server returns result 0. It stores the state, then updates
 * the screen on the UI thread.
 */
class LikeCallback extends HttpCallback {
    final int likeState;
    final VideoViewPlayActivity activity;

    LikeCallback(VideoViewPlayActivity activity, int likeState) {
        this.activity = activity;
        this.likeState = likeState;
    }

    @Override
    public void onSuccess(String msg) {
        BaseResult result = JsonUtils.fromJson(msg, BaseResult.class);
        if (result.getResult() == 0) {
            activity.broadcaster.setFollowState(likeState);
            activity.runOnUiThread(new LikeUpdater(this));
        }
    }
}
