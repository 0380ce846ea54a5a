/*
 * A gift of the gift list with getters only, so client code never changes it.
 */
package com.weltatra.yizhiliao.entity;

/**
 * A gift that can be sent: id (uid), price in diamonds, icon, name and its animation (Lottie URL).
 */
public class Gifts {

    /**
     * An int id, unlike the String uids of users and coin packs.
     */
    private int uid;
    private int diamonds;
    private String icon;
    private String name;
    private String animEffectUrl;

    public int getUid() {
        return uid;
    }

    public int getDiamonds() {
        return diamonds;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getAnimEffectUrl() {
        return animEffectUrl;
    }

    /**
     * toString leaves out the icon and animation URLs.
     */
    @Override
    public String toString() {
        return "Gifts{uid=" + uid + ", diamonds=" + diamonds + ", name=" + name + "}";
    }
}
