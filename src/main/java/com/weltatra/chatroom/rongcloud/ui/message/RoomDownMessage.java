/*
 * Reuses MyTextMessage's JSON format and decoding under a separate tag, so receivers can tell a
 * forced seat release from an ordinary text line.
 */
package com.weltatra.chatroom.rongcloud.ui.message;

import io.rong.imlib.MessageTag;

/**
 * A request to a voice room that a seated user leave the mic; the content is that user's uid.
 * Carried as MyTextMessage is, JSON {content, user}, under a tag of its own.
 */
@MessageTag(value = "App:RoomDownMsg", flag = MessageTag.NONE)
public class RoomDownMessage extends MyTextMessage {

    public RoomDownMessage(byte[] data) {
        super(data);
    }
}
