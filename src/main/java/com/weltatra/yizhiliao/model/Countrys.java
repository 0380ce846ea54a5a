/*
 * Holds one country's payment channel list, read through a getter only.
 */
package com.weltatra.yizhiliao.model;

import java.util.List;

/**
 * The payment channels offered in one country.
 */
public class Countrys {

    private List<PayMentModel> payments;

    public List<PayMentModel> getPayments() {
        return payments;
    }
}
