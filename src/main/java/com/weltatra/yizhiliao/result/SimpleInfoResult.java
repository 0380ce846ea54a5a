/*
 * Has the same data.broadcasters shape as HotResult but uses the lighter SimpleBroadcaster type.
 * That is the element type BroadcasterCacheTask takes.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.entity.SimpleBroadcaster;

import java.util.List;

/**
 * The hot-list reply read for the user cache: only id, name, avatar, sex and birthday of each broadcaster.
 */
public class SimpleInfoResult extends BaseResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<SimpleBroadcaster> broadcasters;

        public List<SimpleBroadcaster> getBroadcasters() {
            return broadcasters;
        }
    }
}
