/*
 * An immutable pair of a name and an int value, fixed at construction.
 */
package com.weltatra.yizhiliao.entity;

/**
 * One named number of a profile update.
 */
public class Params {

    private String name;
    private int value;

    public Params(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
