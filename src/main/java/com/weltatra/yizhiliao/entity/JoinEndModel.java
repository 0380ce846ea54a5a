/*
 * Extends the shared BaseResult reply with a data object; data stays null when the reply carries
 * none.
 */
package com.weltatra.yizhiliao.entity;

import com.weltatra.yizhiliao.result.BaseResult;

/**
 * Reply to ending a connected call: what the call earned (video and gift diamonds) and its length.
 */
public class JoinEndModel extends BaseResult {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Static nested, so a parser can create it without an outer JoinEndModel.
     */
    public static class Data {
        private int video;
        private int gift;
        private String callTime;

        public int getVideo() {
            return video;
        }

        public int getGift() {
            return gift;
        }

        public String getCallTime() {
            return callTime;
        }
    }
}
