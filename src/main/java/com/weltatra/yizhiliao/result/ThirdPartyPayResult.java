/*
 * All three order values sit in data. oid and url are text and null unless filled, while totalFee
 * is an int that reads 0 when absent. For example, totalFee 499 is 4.99 in the currency's main
 * unit.
 */
package com.weltatra.yizhiliao.result;

/**
 * Reply to creating a web-payment order: its id (oid), total fee in cents and the payment page (url).
 */
public class ThirdPartyPayResult extends BaseResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String oid;
        private int totalFee;
        private String url;

        public String getOid() {
            return oid;
        }

        public int getTotalFee() {
            return totalFee;
        }

        public String getUrl() {
            return url;
        }
    }
}
