/*
 * Holds one conversation-list row that the constructor fills once. Only the unread count can
 * change afterwards.
 */
package com.weltatra.yizhiliao.model;

/**
 * One row of the conversation list: the other user, the latest message of the conversation and
 * how many received messages are unread.
 */
public class ChatRecordModel {

    private String uid;
    private String message;
    private int chatType;
    private long time;
    private int unreadNum;

    public ChatRecordModel(String uid, String message, int chatType, long time, int unreadNum) {
        this.uid = uid;
        this.message = message;
        this.chatType = chatType;
        this.time = time;
        this.unreadNum = unreadNum;
    }

    public String getUid() {
        return uid;
    }

    public String getMessage() {
        return message;
    }

    public int getChatType() {
        return chatType;
    }

    public long getTime() {
        return time;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    /**
     * Only the unread count can be changed in place, for example cleared to 0. The other,
     * counterpart and latest-message fields stay as they were built.
     */
    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }
}
