/*
 * Serializable, so a key can be passed whole between components. The numbers are ints, so a
 * missing sustain or peerSustain reads as 0, not -1: only an explicit -1 means no limit. expireAt
 * stays text and is not parsed here.
 */
package com.weltatra.yizhiliao.result.data;

import java.io.Serializable;

/**
 * A key for an RTC channel: the token (key, or value for a chat room), the caller's balance after
 * the charge, when the key expires, and the minutes of call left for the caller and the peer
 * (-1 = no limit).
 */
public class JoinKey implements Serializable {

    private String key;
    private String value;
    private int deposit;
    private String expireAt;
    private int sustain;
    private int peerSustain;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public int getDeposit() {
        return deposit;
    }

    public String getExpireAt() {
        return expireAt;
    }

    public int getSustain() {
        return sustain;
    }

    public int getPeerSustain() {
        return peerSustain;
    }
}
