/*
 * Extends the shared BaseResult reply with data, which stays null when the reply has none; the
 * token is read through getData().getToken().
 */
package com.weltatra.yizhiliao.entity;

import com.weltatra.yizhiliao.result.BaseResult;

/**
 * Reply to the IM token request: the token to connect with.
 */
public class RongYunBean extends BaseResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
