/*
 * Checks how RongChatManager behaves once the signed-in home screen connects it. It routes private
 * texts, system messages and chat-room messages to registered handlers by message code, and stores
 * what it receives. It refreshes a token the IM rejects and connects a user who has no portrait.
 * When the same account connects elsewhere, it shows the re-login dialog. Each case plays the
 * other side through RongHub and waits for the app's asynchronous reaction.
 */
package com.weltatra.yizhiliao.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.live.heyoar.R;
import com.weltatra.chatroom.rongcloud.ui.message.RoomDownMessage;
import com.weltatra.yizhiliao.activity.LoginActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.data.cache.BroadcasterCache;
import com.weltatra.yizhiliao.data.local.ChatDatabase;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.rongcloud.ui.message.GiftMessage;
import com.weltatra.yizhiliao.utils.PrefsManager;

import io.rong.imlib.RongHub;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RongChatManagerTest extends ImTest {

    /** What RongChatManager handed its handlers, by code. */
    private final Map<Integer, Object> dispatched = new HashMap<>();

    @Test
    public void signedInStartConnectsAndRoutesPrivateSystemAndRoomMessages() {
        home();
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED,
                RongIMClient.getInstance().getCurrentConnectionStatus());
        assertEquals("id-id" + me(), RongChatManager.getCurrentUser().getUserId());
        // The handler runs on the main looper and keeps only the last object per code, so a later
        // message with the same code replaces an earlier one.
        RongChatManager.addHandler(new Handler(Looper.getMainLooper(), msg -> {
            dispatched.put(msg.what, msg.obj);
            return true;
        }));

        connect("100001");
        send("100001", "Ayu", text("hello"));
        // Code 5 marks the private text's arrival. The record is stored under the bare uid
        // "100001", not the hub id "id-id100001". The sender's name from the message's user info
        // reaches the broadcaster cache.
        waitFor(() -> dispatched.containsKey(5));
        ChatRecord hello = ChatDatabase.getInstance().getUnreadRecords("100001").get(0);
        assertEquals("hello", hello.getMessage());
        assertEquals("Ayu", BroadcasterCache.getInstance().get("100001").getNickname());

        // the server tops up the balance and tells the app (system type 10), then a recharge (20)
        account(me()).addProperty("deposit", 500);
        system("{\"contentType\":10,\"content\":\"Recharge done\"}", null);
        // The deposit becomes 500 only after the app reloads the account from the server. Waiting
        // on it shows the type-10 message triggered that reload.
        waitFor(() -> MyApplication.getUserInfo().getDeposit() == 500);
        assertTrue(dispatched.containsKey(9));
        assertEquals("Recharge done", ChatDatabase.getInstance().getUnreadRecords("9999").get(0).getMessage());
        system("{\"contentType\":20,\"content\":\"Paid\"}", "{\"orderId\":\"o1\"}");
        waitFor(() -> dispatched.containsKey(7));
        // For the recharge, code 7 carries the message's extra string unchanged.
        assertEquals("{\"orderId\":\"o1\"}", dispatched.get(7));

        // chat room: a gift comes with the bare uid (3), a mic-down request (registered once) as 25
        RongChatManager.joinRoom("room1", 0, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        // The other user must be in the room on the hub before its room messages are delivered.
        RongHub.joinRoom("id-id100001", "room1");
        GiftMessage gift = new GiftMessage(1, 1, "", "Rose", "10");
        gift.setUserInfo(new UserInfo("id-id100001", "Ayu", Uri.parse("http://avatars.example/100001")));
        RongHub.send("id-id100001", Conversation.ConversationType.CHATROOM, "room1", gift);
        RongHub.send("id-id100001", Conversation.ConversationType.CHATROOM, "room1",
                new RoomDownMessage("{\"content\":\"100004\"}".getBytes(StandardCharsets.UTF_8)));
        // The mic-down request is sent after the gift, so once code 25 arrives the gift (code 3)
        // is expected to have been dispatched already. The gift's user id is checked to have lost
        // its "id-id" prefix.
        waitFor(() -> dispatched.containsKey(25));
        assertEquals("100001", ((GiftMessage) dispatched.get(3)).getUserInfo().getUserId());
    }

    @Test
    public void aRejectedTokenIsRefreshedAtTheServer() {
        Intent main = signIn();
        // The bad token is stored after sign-in and before the home screen connects, so the first
        // connect uses it. The assertions then expect a new token and a successful connection.
        PrefsManager.getInstance().putString("RCtoken", "rejected");
        home(main);
        assertNotEquals("rejected", PrefsManager.getInstance().getString("RCtoken"));
        assertEquals("id-id" + me(), RongChatManager.getCurrentUser().getUserId());
    }

    @Test
    public void aUserWithoutAPortraitIsConnectedWithAnEmptyOne() {
        Intent main = signIn();
        // The portrait is removed both from the server account and from the cached user info, so
        // neither can supply one.
        account(me()).remove("portrait");
        MyApplication.getUserInfo().setPortrait(null);
        home(main);
        assertEquals("", RongChatManager.getCurrentUser().getPortraitUri().toString());
    }

    @Test
    public void signingInElsewhereShowsTheReloginDialogOnTheNextCheck() {
        home();
        // A second connection with the signed-in user's hub id stands for signing in elsewhere.
        // The screen-on broadcast prompts the app to check its connection.
        RongHub.connect("id-id" + me(), (message, left) -> false);
        home.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        waitFor(() -> alert(home.getString(R.string.unauthorized_access)) != null);
        AlertDialog dialog = alert(home.getString(R.string.unauthorized_access));
        assertTrue(dialog.isShowing());
        // Confirming goes to the login screen and leaves the stored apikey as the empty string.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(),
                nextStarted(home).getComponent().getClassName());
        assertEquals("", PrefsManager.getInstance().getString("apikey"));
    }
}
