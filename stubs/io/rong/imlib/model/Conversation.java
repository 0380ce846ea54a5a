package io.rong.imlib.model;

/**
 * Stands in for RongCloud IMLib's Conversation; only its conversation types are used.
 */
public class Conversation {

    public enum ConversationType {
        PRIVATE, SYSTEM, CHATROOM
    }
}
