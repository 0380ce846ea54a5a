/*
 * Adds to BaseResult's common reply fields a data object carrying the deposit.
 */
package com.weltatra.yizhiliao.model;

import com.weltatra.yizhiliao.result.BaseResult;

/**
 * Reply to checking a Codapay payment: the user's balance after it.
 */
public class CodapayCheckResult extends BaseResult {

    /**
     * Stays null unless the reply is parsed with a data object, so check it before reading the
     * deposit.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private int deposit;

        public int getDeposit() {
            return deposit;
        }
    }
}
