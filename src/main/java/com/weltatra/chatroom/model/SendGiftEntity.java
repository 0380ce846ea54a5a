/*
 * A gift-sending reply whose data holds the sender's balance once the gift is paid.
 */
package com.weltatra.chatroom.model;

import com.weltatra.yizhiliao.result.BaseResult;

/**
 * Reply to sending a gift in a chat room: the sender's new balance.
 */
public class SendGiftEntity extends BaseResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * The balance after the gift has been charged.
         */
        private int deposit;

        public int getDeposit() {
            return deposit;
        }
    }
}
