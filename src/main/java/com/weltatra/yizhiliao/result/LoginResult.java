/*
 * Everything a sign-in returns sits in data: apikey, rcToken and rtmToken as text, and user as a
 * Broadcaster. Each stays null unless filled, so a reader checks getData() and then the value it
 * needs.
 */
package com.weltatra.yizhiliao.result;

import com.weltatra.yizhiliao.entity.Broadcaster;

/**
 * Reply to a sign-in or sign-up: the session key, the IM and RTM tokens and the account.
 */
public class LoginResult extends BaseResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String apikey;
        private String rcToken;
        private String rtmToken;
        /**
         * Holds the signed-in account itself, as the same Broadcaster type that other replies
         * carry.
         */
        private Broadcaster user;

        public String getApikey() {
            return apikey;
        }

        public String getRcToken() {
            return rcToken;
        }

        public String getRtmToken() {
            return rtmToken;
        }

        public Broadcaster getUser() {
            return user;
        }
    }
}
