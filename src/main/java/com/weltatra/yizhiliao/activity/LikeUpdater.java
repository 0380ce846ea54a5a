/*
 * Applies a confirmed follow change to the video page on the UI thread: it adjusts the
 * broadcaster's like count, lets the page send its follow message, refreshes the like icon and
 * count, and stamps the time that postLike uses to throttle taps.
 */
package com.weltatra.yizhiliao.activity;

import com.weltatra.yizhiliao.utils.LogUtils;

import java.util.Date;

class LikeUpdater implements Runnable {
    final LikeCallback callback;

    LikeUpdater(LikeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.followState == 0) {
            // Unfollowing never drives the count below 0; the count changes before updateLikeState
            // displays it.
            if (callback.activity.broadcaster.getLikeCount() > 0) {
                callback.activity.broadcaster.setLikeCount(callback.activity.broadcaster.getLikeCount() - 1);
            }
        } else {
            callback.activity.broadcaster.setLikeCount(callback.activity.broadcaster.getLikeCount() + 1);
        }
        callback.activity.onFollowChanged(callback.followState);
        callback.activity.updateLikeState(callback.followState);
        callback.activity.lastLikeTime = new Date().getTime();
        LogUtils.debug("postLike", "time:" + callback.activity.lastLikeTime);
    }
}
