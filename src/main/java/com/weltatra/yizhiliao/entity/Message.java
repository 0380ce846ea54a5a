/*
 * Wraps one MessageBase; with no getter, the field is reached only by a serializer, which writes
 * it under the key "message".
 */
package com.weltatra.yizhiliao.entity;

/**
 * The envelope of a peer (RTM) message: {"message": {...}}.
 */
public class Message {

    private MessageBase message;

    public Message(MessageBase message) {
        this.message = message;
    }
}
