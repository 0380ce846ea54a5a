/*
 * Fills a chat-room row from a RoomMessage, choosing the text by its type. A mute shows only its
 * own text, a forced seat release puts the nickname held in MicState before the text, and every
 * other type goes through showText with the content after a space.
 */
package com.weltatra.chatroom.rongcloud.ui.message;

import android.content.Context;

import com.weltatra.yizhiliao.rongcloud.ui.message.BaseMsgView;

import io.rong.imlib.model.MessageContent;

import lib.chat.room.util.MicState;

/**
 * Chat-room row for a room event (joined, left, took or left a seat, followed, muted). A mute
 * names its target in its own text, and a forced seat release names the user taken off the seat.
 */
public class RoomMsgView extends BaseMsgView {

    public RoomMsgView(Context context) {
        super(context);
    }

    @Override
    public void setContent(MessageContent content) {
        RoomMessage message = (RoomMessage) content;
        switch (message.getType()) {
            case "GAG_ON":
                textView.setText(message.getContent());
                break;
            case "MY_DOWN_MIC":
                // The name comes from MicState's static field, not from the message, so that field
                // must be set before this row is bound.
                textView.setText(MicState.downMicNickname + " " + message.getContent());
                break;
            default:
                // The content goes in with a leading space.
                showText(content, " " + message.getContent());
                break;
        }
    }
}
