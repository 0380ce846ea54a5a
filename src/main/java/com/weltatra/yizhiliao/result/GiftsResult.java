/*
 * Has the same frame as every reply, with the list of Gifts as data; the list is null unless
 * filled.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.entity.Gifts;

import java.util.List;

/**
 * Reply carrying the gift list.
 */
public class GiftsResult extends BaseResult {

    private List<Gifts> data;

    public List<Gifts> getData() {
        return data;
    }
}
