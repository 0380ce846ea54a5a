/*
 * A chat-room row for messages without their own view, showing the unknown-message string through
 * showText.
 */
package com.weltatra.chatroom.rongcloud.ui.message;

import android.content.Context;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.rongcloud.ui.message.BaseMsgView;

import io.rong.imlib.model.MessageContent;

/** Chat-room row for a message type that has no view of its own. */
public class UnknownMsgView extends BaseMsgView {

    public UnknownMsgView(Context context) {
        super(context);
    }

    @Override
    public void setContent(MessageContent content) {
        // The string resource goes in after a leading space.
        showText(content, " " + getContext().getString(R.string.d2_msg_unknown));
    }
}
