/*
 * Has the same frame as every reply, with the JoinKey that opens a channel as data.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.result.data.JoinKey;

/**
 * Reply carrying a call or room key.
 */
public class JoinKeyResult extends BaseResult {

    private JoinKey data;

    public JoinKey getData() {
        return data;
    }
}
