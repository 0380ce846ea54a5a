/*
 * Base for the private chat tests, which drive the real app against the in-process IM hub and test
 * server. Each test first resets the IM client, the current chat user and the chat store, because
 * all three are process-wide and outlive a test. A test then opens the home screen, which connects
 * the IM. It plays other users by connecting them to the hub and sending texts or system messages.
 * Chat screens it opens are recorded so that they are torn down after the test. The alert and tap
 * helpers find and press dialogs the app shows.
 */
package com.weltatra.yizhiliao.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltatra.yizhiliao.ServerTest;
import com.weltatra.yizhiliao.activity.ChatActivity;
import com.weltatra.yizhiliao.activity.MainActivity;
import com.weltatra.yizhiliao.data.local.ChatDatabase;
import com.weltatra.yizhiliao.utils.PrefsManager;

import io.rong.imlib.RongHub;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the tests of the private chat: the app's IM starts unconnected and its chat store
 * empty (both outlive a test in this process), a test signs in and opens the home screen, and
 * plays another user through the in-process IM hub.
 */
public abstract class ImTest extends ServerTest {

    /**
     * Static, so it keeps rising across every test in the process. Seeding it with the current
     * time keeps each text's key later than any key already held.
     */
    private static long sent = System.currentTimeMillis();
    protected MainActivity home;
    private final List<ActivityController<ChatActivity>> chats = new ArrayList<>();

    @Before
    public void resetIm() {
        // The order matters: home() waits until getCurrentUser() is non-null. Leaving the previous
        // test's user in place would let that wait pass before this test's connection is made.
        RongIMClient.getInstance().logout();
        RongChatManager.setCurrentUser(null);
        ChatDatabase.getInstance().clearAll();
    }

    /** Signs in and opens the home screen, which connects the IM. */
    protected MainActivity home() {
        return home(signIn());
    }

    /** Opens the home screen with the intent signing in gave. */
    protected MainActivity home(Intent main) {
        // no robot greetings: the chats hold only what a test sends
        server.home.robotMessages.put(me(), new ArrayList<>());
        // setup() runs create, start and resume. The resumed home screen is what starts the IM
        // connection.
        home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        waitFor(() -> RongChatManager.getCurrentUser() != null);
        return home;
    }

    protected static String me() {
        return PrefsManager.getInstance().getUserId();
    }

    /** Connects a user of the seed to the IM; the returned list receives what it is sent. */
    protected static List<Message> connect(String uid) {
        List<Message> inbox = new ArrayList<>();
        // The hub addresses a user of the seed by "id-id" followed by the uid. Every message
        // delivered to that user is appended to the returned list.
        RongHub.connect("id-id" + uid, (message, left) -> inbox.add(message));
        return inbox;
    }

    /**
     * A text as the app sends one: its extra is the sending time in milliseconds, which keys the
     * message (one millisecond on from the last).
     */
    protected static TextMessage text(String content) {
        TextMessage text = TextMessage.obtain(content);
        // Pre-increment, so with sent at 1000 this text's extra is "1001" and the next text's is
        // "1002". No two texts share a key.
        text.setExtra(String.valueOf(++sent));
        return text;
    }

    /** A connected user sends content to the signed-in user, with its name and avatar when named. */
    protected static void send(String uid, String name, MessageContent content) {
        // With a null name the content carries no user info, which tests a sender the app has no
        // name for.
        if (name != null) {
            content.setUserInfo(new UserInfo("id-id" + uid, name, Uri.parse("http://avatars.example/" + uid)));
        }
        RongHub.send("id-id" + uid, Conversation.ConversationType.PRIVATE, "id-id" + me(), content);
    }

    /** The server's official account (9999) sends a system message: SystemMsg JSON, and an extra. */
    protected static void system(String json, String extra) {
        // The sender must be connected to the hub before it can send. Its listener drops anything
        // sent to it.
        RongHub.connect("9999", (message, left) -> false);
        TextMessage text = TextMessage.obtain(json);
        text.setExtra(extra);
        RongHub.send("9999", Conversation.ConversationType.SYSTEM, "id-id" + me(), text);
    }

    /** Opens the chat with uid as the app does; its receiver is registered half a second later. */
    protected ChatActivity openChat(String uid) {
        // The nickname extra is present but empty.
        Intent intent = new Intent(home, ChatActivity.class).putExtra("intend_data", uid).putExtra("nickname", "");
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        chats.add(chat);
        // Advancing the main looper's clock by 500 ms runs the delayed receiver registration.
        // Without it, messages sent right after opening would reach no chat screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return chat.get();
    }

    /** A chat left open would take the next test's messages as read. */
    @After
    public void closeChats() {
        for (ActivityController<ChatActivity> chat : chats) {
            // Runs the lifecycle in order, so each screen unregisters as a real one would.
            chat.pause().stop().destroy();
        }
    }

    /**
     * The latest alert showing this message, or null. (Screens of earlier tests stay registered
     * with RongChatManager and may show one too.)
     */
    protected static AlertDialog alert(String message) {
        AlertDialog found = null;
        // Every shown dialog is scanned and the last match is kept, so the most recently shown
        // alert wins over copies from earlier screens. String.valueOf turns a null message into
        // "null" rather than throwing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    /** Taps the view showing text inside the dialog. */
    protected static void tap(Dialog dialog, String text) {
        // Presses the first matching view found by depth-first search of the dialog's window.
        // Idling the main looper then lets the click's posted work run.
        find(dialog.getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Pre-order search: a matching TextView is returned before any of its children are looked
        // at. A non-matching branch returns null, so the search moves on to the next sibling.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
