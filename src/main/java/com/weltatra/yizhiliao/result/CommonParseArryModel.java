/*
 * Has the same result and message as every reply, with data as a List of T.
 */
package com.weltatra.yizhiliao.result;

import java.util.List;

/**
 * Reply carrying a list of T.
 */
public class CommonParseArryModel<T> extends BaseResult {

    private List<T> data;

    public List<T> getData() {
        return data;
    }
}
