/*
 * Set once in the constructor and read only through getters, so an instance never changes.
 */
package com.weltatra.yizhiliao.entity;

/**
 * The JSON kept in a chat record's extra: the message type (ChatRecord.TYPE_*) and, for a video,
 * the MediaEntity as JSON.
 */
public class ExtraEntity {

    private int messageType;
    /**
     * For a video this is itself JSON text, so a record's extra holds JSON nested as a string
     * inside JSON.
     */
    private String extra;

    public ExtraEntity(int messageType, String extra) {
        this.messageType = messageType;
        this.extra = extra;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getExtra() {
        return extra;
    }
}
