/*
 * A read-only plan; a price of 999 means 9.99.
 */
package com.weltatra.yizhiliao.entity;

/**
 * A VIP subscription plan: cid is the store product id, price is in cents.
 */
public class Subscribe {

    private String cid;
    private int price;

    public String getCid() {
        return cid;
    }

    public int getPrice() {
        return price;
    }
}
