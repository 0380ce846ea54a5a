package io.rong.imlib.model;

/**
 * Stands in for RongCloud IMLib's Message: one sent or received message. For a received private
 * or system message the target id is the sender's id; for a chat-room message it is the room id.
 */
public class Message {

    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String senderUserId;
    private final MessageContent content;
    private final long sentTime;

    public Message(Conversation.ConversationType conversationType, String targetId, String senderUserId,
                   MessageContent content, long sentTime) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.content = content;
        this.sentTime = sentTime;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public MessageContent getContent() {
        return content;
    }

    public long getSentTime() {
        return sentTime;
    }

    @Override
    public String toString() {
        return "Message{" + conversationType + ", target=" + targetId + ", sender=" + senderUserId
                + ", content=" + (content == null ? null : content.getClass().getSimpleName()) + ", sentTime=" + sentTime + "}";
    }
}
