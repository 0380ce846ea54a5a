/*
 * Has the same oid and totalFee shape as ThirdPartyPayResult but without a url. A missing totalFee
 * reads 0 and a missing oid reads null.
 */
package com.weltatra.yizhiliao.result;

/**
 * Reply to creating a subscription order: its id (oid) and total fee in cents.
 */
public class VipCreaDateResult extends BaseResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String oid;

        public String getOid() {
            return oid;
        }

        private int totalFee;

        public int getTotalFee() {
            return totalFee;
        }
    }
}
