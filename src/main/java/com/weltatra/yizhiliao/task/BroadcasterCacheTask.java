/*
 * Takes the list at construction and, when executed, puts each entry into the BroadcasterCache
 * singleton on a background thread. Any params passed to execute are ignored, and the task
 * produces no result.
 */
package com.weltatra.yizhiliao.task;

import android.os.AsyncTask;

import com.weltatra.yizhiliao.data.cache.BroadcasterCache;
import com.weltatra.yizhiliao.entity.SimpleBroadcaster;

import java.util.List;

/**
 * Puts a list of users into BroadcasterCache off the main thread.
 */
public class BroadcasterCacheTask extends AsyncTask<String, Void, Void> {

    private final List<SimpleBroadcaster> broadcasters;

    public BroadcasterCacheTask(List<SimpleBroadcaster> broadcasters) {
        this.broadcasters = broadcasters;
    }

    @Override
    protected Void doInBackground(String... params) {
        // A null list, like an empty one, leaves the cache untouched.
        if (broadcasters != null) {
            for (SimpleBroadcaster b : broadcasters) {
                BroadcasterCache.getInstance().put(b);
            }
        }
        return null;
    }
}
