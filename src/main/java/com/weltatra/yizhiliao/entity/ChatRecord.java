/*
 * Holds one row of the local chat store as plain mutable fields with a getter and setter each,
 * plus a toString that prints every field, message text and extra included, for logs.
 */
package com.weltatra.yizhiliao.entity;

/**
 * One private chat message as stored in ChatDatabase. uid is the other user of the conversation;
 * messageID is "<sender uid>_<millis>". chatType is the message type (TYPE_*), direction 0 for a
 * received and 1 for a sent message. sendState: 0 sent, 1 failed, 2 sending; readState 0 unread,
 * 1 read. extra is an ExtraEntity as JSON, or "tag_chat_robot" for a robot greeting.
 */
public class ChatRecord {

    /**
     * Types start at 1, so a chatType of 0 (an int's default) means no type was set.
     */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_GIFT = 4;
    public static final int TYPE_TIPS = 5;
    public static final int TYPE_CALL = 6;

    /**
     * Stays 0 until setId is called; nothing in this class assigns it.
     */
    private long id;
    private String uid;
    /**
     * For example, a message sent by uid 1001 at millis 1234 gets "1001_1234". On a received
     * record the sender is the same user as uid; on a sent record it is the signed-in user.
     */
    private String messageID;
    private int chatType;
    private int direction;
    private String message;
    /**
     * Either the JSON of an ExtraEntity or the plain marker "tag_chat_robot", so code that parses
     * it has to check for the marker first.
     */
    private String extra;
    private int sendState;
    private int readState;
    private long time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "ChatRecord{id=" + id + ", uid=" + uid + ", messageID=" + messageID + ", chatType=" + chatType
                + ", direction=" + direction + ", message=" + message + ", extra=" + extra
                + ", sendState=" + sendState + ", readState=" + readState + ", time=" + time + "}";
    }
}
