/*
 * Adjusts the like count that MemberInfoActivity shows after a successful follow change, then
 * refreshes the follow icons and starts the 5000 ms follow throttle. FollowCallback posts it to
 * the UI thread and supplies the requested state.
 */
package com.weltatra.yizhiliao.activity;

import com.weltatra.yizhiliao.utils.LogUtils;

import java.util.Date;

class UpdateLikeTask implements Runnable {
    final FollowCallback callback;

    UpdateLikeTask(FollowCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.followState == 0) {
            // Unfollowing never takes the count below zero: 0 stays 0, while following takes 5 to
            // 6.
            if (callback.activity.broadcaster.getLikeCount() > 0) {
                callback.activity.broadcaster.setLikeCount(callback.activity.broadcaster
                        .getLikeCount() - 1);
            }
        } else {
            callback.activity.broadcaster
                    .setLikeCount(callback.activity.broadcaster.getLikeCount() + 1);
        }
        callback.activity
                .notifyFollowChanged(callback.followState);
        callback.activity.updateFollowState(
                callback.followState);

        callback.activity.lastFollowTime = new Date().getTime();
        LogUtils.debug("postLike", "time:" + callback.activity.lastFollowTime);
    }
}
