/*
 * Both values are ints under data, so a missing uid or deposit reads as 0, and a caller cannot
 * tell that from a real zero.
 */
package com.weltatra.yizhiliao.result;

/**
 * Reply to sending a gift in a call: the gift record id (uid) and the new balance.
 */
public class SendGiftResult extends BaseResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int uid;

        public int getUid() {
            return uid;
        }

        private int deposit;

        public int getDeposit() {
            return deposit;
        }
    }
}
