/*
 * A chat-room row for a gift message, showing the gift message's text and loading the gift image
 * into the row's icon view.
 */
package com.weltatra.chatroom.rongcloud.ui.message;

import android.content.Context;
import android.view.View;

import com.weltatra.yizhiliao.rongcloud.ui.message.BaseMsgView;
import com.weltatra.yizhiliao.rongcloud.ui.message.GiftMessage;
import com.weltatra.yizhiliao.utils.GlideUtils;

import io.rong.imlib.model.MessageContent;

/** Chat-room row for a gift: the sender's sentence about it, followed by the gift's icon. */
public class GiftMsgView extends BaseMsgView {

    public GiftMsgView(Context context) {
        super(context);
    }

    @Override
    public void setContent(MessageContent content) {
        // The content must be a GiftMessage; any other type fails this cast.
        GiftMessage message = (GiftMessage) content;
        textView.setText(message.getContent());
        // None of the other row types shown in this package change the icon's visibility; only the
        // gift row sets it.
        iconView.setVisibility(View.VISIBLE);
        GlideUtils.loadImage(message.getImageUrl(), iconView);
    }
}
