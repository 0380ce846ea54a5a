/*
 * A chat-room reply that carries only a result code and a message.
 */
package com.weltatra.chatroom.model;

/**
 * A chat-room reply with no data: result 0 = success, else the message says why.
 */
public class CommonModel {

    public int result;
    public String message;
}
