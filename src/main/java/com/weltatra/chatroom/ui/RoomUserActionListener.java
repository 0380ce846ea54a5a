/*
 * Turns actions from the user-info dialog into room actions. A gift action opens the bottom
 * panel's gift board for the chosen user. A gag change becomes a RoomMessage broadcast built from
 * the user's nickname and numeric uid.
 */
package com.weltatra.chatroom.ui;

import com.live.heyoar.R;
import com.weltatra.chatroom.model.ChatRoomUserModel;
import com.weltatra.chatroom.rongcloud.ui.message.RoomMessage;
import com.weltatra.yizhiliao.chat.RongChatManager;

/**
 * Gagging and lifting a gag send GAG_ON / GAG_OFF to the room, aimed at the user.
 */
class RoomUserActionListener implements UserInfoFragment.UserActionListener {
    final ChatRoomActivity activity;
    final ChatRoomUserModel currentUser;


    RoomUserActionListener(ChatRoomActivity activity, ChatRoomUserModel currentUser) {
        this.activity = activity;
        this.currentUser = currentUser;
    }

    @Override
    public void onGift(ChatRoomUserModel user) {
        // The gift target is set before the board is shown.
        activity.bottomPanel.setGiftUser(user);
        activity.bottomPanel.showGiftBoard();
    }

    @Override
    public void onGagChanged(ChatRoomUserModel user, boolean gagged) {
        if (gagged) {
            // The test is on currentUser's uid, while substring(5) applies to the target's uid; a
            // target uid "abcd-1234" leaves "1234".
            if (currentUser.getUid().contains("-")) {
                RoomMessage msg = new RoomMessage("GAG_ON", user.getNickname() + "  " + this.activity.getString(R.string.you_have_been_here), Integer.parseInt(user.getUid().substring(5)));
                RongChatManager.sendMessage(msg);
            } else {
                RoomMessage msg = new RoomMessage("GAG_ON", user.getNickname() + this.activity.getString(R.string.you_have_been_here), Integer.parseInt(user.getUid()));
                RongChatManager.sendMessage(msg);
            }
        } else {
            // Here the prefix check is on the target's own uid, and Integer.parseInt throws if
            // what remains is not numeric.
            String uid = user.getUid().contains("-") ? user.getUid().substring(5) : user.getUid();
            RongChatManager.sendMessage(new RoomMessage("GAG_OFF", "", Integer.parseInt(uid)));
        }
    }
}
