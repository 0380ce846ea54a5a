/*
 * A read-only greeting; createdAt arrives as text and must be parsed to a number before it is used
 * as a time.
 */
package com.weltatra.yizhiliao.entity;

/**
 * A greeting the server sends on a broadcaster's behalf; createdAt is in milliseconds.
 */
public class RobotMessage {

    private String text;
    private String senderId;
    private String createdAt;

    public String getText() {
        return text;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
