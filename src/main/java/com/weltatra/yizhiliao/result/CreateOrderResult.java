/*
 * The order values sit in data. totalFee is an int, so a missing fee reads as 0, while a missing
 * uid reads as null.
 */
package com.weltatra.yizhiliao.result;

/**
 * Reply to creating a coin order: its id (uid) and total fee in cents.
 */
public class CreateOrderResult extends BaseResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String uid;

        public String getUid() {
            return uid;
        }

        private int totalFee;

        public int getTotalFee() {
            return totalFee;
        }
    }
}
