/*
 * Handles the server reply to a gift-send request. On a zero result it builds a gift chat message
 * from the fragment's currently selected gift and chat user, and sends it through RongChatManager.
 * It then stores the returned deposit in the app's user info and signals the fragment's handler.
 * Failures are only logged.
 */
package com.weltatra.chatroom.ui;

import com.live.heyoar.R;
import com.weltatra.chatroom.model.SendGiftEntity;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.chat.RongChatManager;
import com.weltatra.yizhiliao.rongcloud.ui.message.GiftMessage;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.LogUtils;

import java.util.Map;

/**
 * Reads selectedGift and chatUser from the fragment when the response arrives, not when the
 * request was made.
 */
class GiftSendCallback extends HttpCallback {
    final BottomPanelFragment fragment;
    final String targetUid;

    GiftSendCallback(BottomPanelFragment fragment, String targetUid) {
        this.fragment = fragment;
        this.targetUid = targetUid;
    }

    @Override
    public void onSuccess(String bean) {
        SendGiftEntity sendGiftEntity = JsonUtils.fromJson(bean, SendGiftEntity.class);

        // Any non-zero result skips the message, the deposit update and the handler signal.
        if (sendGiftEntity.getResult() == 0) {
            GiftMessage giftMessage = new GiftMessage(RongChatManager.defaultMode, fragment.selectedGift.getUid(), fragment.selectedGift.getIcon(), fragment.selectedGift.getName(), String.valueOf(fragment.selectedGift.getDiamonds()));
            // RongChatManager.defaultMode multiplies the gift's diamond price: with defaultMode 2
            // and 50 diamonds, the total 100 follows the receiver's nickname and appears again
            // inside the formatted my_count2 text.
            String sentences = MyApplication.getUserInfo().getNickname() + fragment.getString(R.string.send) + " : " + fragment.chatUser.getNickname() + RongChatManager.defaultMode * fragment.selectedGift.getDiamonds() + "(" + String.format(fragment.getResources().getString(R.string.my_count2), String.valueOf(RongChatManager.defaultMode * fragment.selectedGift.getDiamonds())) + ")";
            giftMessage.setAuth(String.valueOf(MyApplication.getUserInfo().getAuth()));
            giftMessage.setContent(sentences);
            giftMessage.setReceiverName(fragment.chatUser.getNickname());
            // Integer.parseInt throws NumberFormatException if targetUid is not a plain integer,
            // and this happens before anything is sent.
            giftMessage.setTouid(Integer.parseInt(targetUid));
            RongChatManager.sendMessage(giftMessage);
            // The balance is updated only after the message has been sent, and only then is what
            // 101 posted to the fragment's handler.
            MyApplication.getUserInfo().setDeposit(sendGiftEntity.getData().getDeposit());
            fragment.handler.sendEmptyMessage(101);
        }
    }

    @Override
    public void onFailure(Map<String, ?> msg) {
        LogUtils.error("zzz", msg.toString());
    }
}
