/*
 * Has the same frame as every reply, with one Gifts object as data.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.entity.Gifts;

/**
 * Reply carrying one gift.
 */
public class GiftInfoResult extends BaseResult {

    private Gifts data;

    public Gifts getData() {
        return data;
    }
}
