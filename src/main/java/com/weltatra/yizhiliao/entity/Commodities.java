/*
 * A coin pack that is Serializable, so it can be put in an Intent or Bundle. Its localized price
 * and first-top-up VIP flag can be set by client code.
 */
package com.weltatra.yizhiliao.entity;

import java.io.Serializable;

/**
 * A coin pack for sale. uid is the store product id; price is in cents; showPrice is the store's
 * localized price once known.
 */
public class Commodities implements Serializable {

    private String uid;
    private int diamonds;
    /**
     * In cents: 499 means 4.99 in the pack's currency. showPrice stays null until setShowPrice is
     * called.
     */
    private int price;
    private String showPrice;
    private boolean vipForFirstTopUp;

    public String getUid() {
        return uid;
    }

    public int getDiamonds() {
        return diamonds;
    }

    public int getPrice() {
        return price;
    }

    public String getShowPrice() {
        return showPrice;
    }

    public void setShowPrice(String showPrice) {
        this.showPrice = showPrice;
    }

    public boolean isVipForFirstTopUp() {
        return vipForFirstTopUp;
    }

    public void setVipForFirstTopUp(boolean vipForFirstTopUp) {
        this.vipForFirstTopUp = vipForFirstTopUp;
    }
}
