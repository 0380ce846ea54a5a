/*
 * The plans sit under data.commodities as a list of Subscribe, reached through
 * getData().getCommodities(); both levels are null unless filled.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.entity.Subscribe;

import java.util.List;

/**
 * Reply carrying the subscription plans.
 */
public class SubscribeResult extends BaseResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Subscribe> commodities;

        public List<Subscribe> getCommodities() {
            return commodities;
        }
    }
}
