/*
 * A chat-room row that shows a text line, from the IM TextMessage or the app's MyTextMessage,
 * through showText after ": ".
 */
package com.weltatra.chatroom.rongcloud.ui.message;

import android.content.Context;

import com.weltatra.yizhiliao.rongcloud.ui.message.BaseMsgView;

import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

/** Chat-room row for a text message: "name: text". */
public class TextMsgView extends BaseMsgView {

    public TextMsgView(Context context) {
        super(context);
    }

    @Override
    public void setContent(MessageContent content) {
        // Any content that is not a TextMessage must be a MyTextMessage; other types fail the
        // cast.
        String text = content instanceof TextMessage ? ((TextMessage) content).getContent() : ((MyTextMessage) content).getContent();
        showText(content, ": " + text);
    }
}
