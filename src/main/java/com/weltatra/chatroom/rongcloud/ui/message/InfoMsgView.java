/*
 * A chat-room row that shows the text of an IM information notice.
 */
package com.weltatra.chatroom.rongcloud.ui.message;

import android.content.Context;

import com.weltatra.yizhiliao.rongcloud.ui.message.BaseMsgView;

import io.rong.imlib.model.MessageContent;
import io.rong.message.InformationNotificationMessage;

/** Chat-room row for a notice from the system. */
public class InfoMsgView extends BaseMsgView {

    public InfoMsgView(Context context) {
        super(context);
    }

    @Override
    public void setContent(MessageContent content) {
        // The content must be an InformationNotificationMessage; any other type fails this cast.
        textView.setText(((InformationNotificationMessage) content).getMessage());
    }
}
