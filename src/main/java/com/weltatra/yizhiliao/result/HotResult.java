/*
 * The broadcaster list sits under data.broadcasters, so a reader goes through
 * getData().getBroadcasters() and must check both levels for null.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.entity.Broadcaster;

import java.util.List;

/**
 * Reply carrying a page of the hot broadcaster list.
 */
public class HotResult extends BaseResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Broadcaster> broadcasters;

        public List<Broadcaster> getBroadcasters() {
            return broadcasters;
        }
    }
}
