/*
 * Adds to the common result code and message a single Broadcaster in data, which stays null unless
 * filled.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.entity.Broadcaster;

/**
 * Reply carrying one user's account.
 */
public class BroadcasterInfoResult extends BaseResult {

    private Broadcaster data;

    public Broadcaster getData() {
        return data;
    }
}
