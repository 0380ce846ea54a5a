/*
 * Holds one payment channel from the server's country payment list, exposing its type, display
 * name and coin packs through getters.
 */
package com.weltatra.yizhiliao.model;

import com.weltatra.yizhiliao.entity.Commodities;

import java.util.List;

/**
 * One payment channel (payType 0 = Google Play), its name and the coin packs it sells.
 */
public class PayMentModel {

    private int payType;
    private String name;
    private List<Commodities> commodities;

    public int getPayType() {
        return payType;
    }

    public String getName() {
        return name;
    }

    public List<Commodities> getCommodities() {
        return commodities;
    }
}
