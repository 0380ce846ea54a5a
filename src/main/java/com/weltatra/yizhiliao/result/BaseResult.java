/*
 * No code here assigns the fields, so they stay 0 and null unless something outside, such as a
 * JSON parser, fills them.
 */
package com.weltatra.yizhiliao.result;

/**
 * The frame of every server reply: result 0 = success, otherwise an error code (8 = balance too
 * low, 35 = under review) with a message.
 */
public class BaseResult {

    private int result;
    private String message;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
