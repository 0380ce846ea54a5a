/*
 * Has no constructor arguments and no accessors, so its fields can only be filled and read by
 * reflection, as a JSON mapper does.
 */
package com.weltatra.yizhiliao.entity;

/**
 * The extra of a "recharge done" system message: the paid order and the new balance.
 */
public class RechargeMsgEntity {

    private String oid;
    private int deposit;
}
