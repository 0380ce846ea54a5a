/*
 * Builds a message in two steps: the constructor sets id, content and time, and setters then add
 * the event, type and extra as the message needs them.
 */
package com.weltatra.yizhiliao.entity;

/**
 * One message before it becomes a chat record or a peer (RTM) message: its id, text, time, kind
 * (ChatRecord message types) and extra, plus the event name for peer messages such as "call-end".
 */
public class MessageBase {

    private String messageID;
    private String content;
    private long time;
    /**
     * Has a setter but no getter, so it is read only when the object is serialized.
     */
    private String event;
    /**
     * Stays 0, which matches no ChatRecord type, until setMessageType is called.
     */
    private int messageType;
    private String extra;

    public MessageBase(String messageID, String content, long time) {
        this.messageID = messageID;
        this.content = content;
        this.time = time;
    }

    public String getMessageID() {
        return messageID;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
