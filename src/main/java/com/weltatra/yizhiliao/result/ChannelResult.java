/*
 * The channel name sits inside a nested Data object, so a reader calls getData().getChannel() and
 * must expect getData() to be null.
 */
package com.weltatra.yizhiliao.result;

/**
 * Reply to a call request: the channel created for the call.
 */
public class ChannelResult extends BaseResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String channel;

        public String getChannel() {
            return channel;
        }
    }
}
