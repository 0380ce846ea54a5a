/*
 * Holds the fields parsed from a system message's JSON text, read through getters for the type
 * code and the display text.
 */
package com.weltatra.yizhiliao.model;

/**
 * The JSON text of a system message: its type (10 balance changed, 11 notice, 20 recharge done)
 * and the text to show.
 */
public class SystemMsg {

    private int contentType;
    private String content;

    public int getContentType() {
        return contentType;
    }

    public String getContent() {
        return content;
    }
}
