/*
 * Runs video-call scenarios against the test server, with a scripted second party. Each Peer logs
 * in its own RTM client, may join the RTC channel and may hold an IM inbox. It records which
 * invitations and events reached it, so the app's side can be checked from outside. Call screens
 * opened through open() and all peers in PEERS are torn down after every test. Helpers move the
 * main looper clock and the static call clock (talkFor, idle, tick) to drive billing, ring
 * timeouts and daily timers without real waiting.
 */
package com.weltatra.yizhiliao.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.live.heyoar.R;
import com.weltatra.yizhiliao.activity.ChargeActivity;
import com.weltatra.yizhiliao.activity.LoginActivity;
import com.weltatra.yizhiliao.activity.MainActivity;
import com.weltatra.yizhiliao.agora.AgoraLoginManager;
import com.weltatra.yizhiliao.chat.ImTest;
import com.weltatra.yizhiliao.rongcloud.ui.message.CallStatusMessage;
import com.weltatra.yizhiliao.rongcloud.ui.message.GameMessage;
import com.weltatra.yizhiliao.rongcloud.ui.message.GiftMessage;
import com.weltatra.yizhiliao.server.RongConnectionManager;
import com.weltatra.yizhiliao.utils.PrefsManager;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmCallEventListener;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;
import io.rong.imlib.RongHub;
import io.rong.imlib.model.Message;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import server.Calls;

/**
 * Video calls from the app's start: the signed-in user calls a broadcaster, or, as a broadcaster,
 * is called. The other side is a second RTM client and RTC engine (and its IM inbox).
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest extends ImTest {

    /** The other side of a call; what its RTM client and RTC engine saw goes to events. */
    static class Peer {
        /**
         * Account ID the peer logs in with; join parses it as the RTC user number.
         */
        final String uid;
        /**
         * Event names seen by the peer: "event" from RTM peer messages, plus "accepted", "refused"
         * and "canceled" from the call manager.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Null for a peer built without IM; got() must not be called on such a peer.
         */
        final List<Message> inbox;
        final RtmClient rtm;
        /**
         * The last invitation this peer received; tests set it back to null before dialing again,
         * so waits see the new one.
         */
        RemoteInvitation invitation;
        /**
         * The invitation this peer sent as a caller; its channel ID is the key for the server's
         * call record.
         */
        LocalInvitation outgoing;
        /**
         * Set only by join(); hangUpPeers leaves the channel only when it is set.
         */
        RtcEngine rtc;

        Peer(String uid) {
            this(uid, true);
        }

        /** Without im the peer has no IM connection (the signed-in user's own on another device). */
        Peer(String uid, boolean im) {
            this.uid = uid;
            // The inbox comes from ImTest's connect(); without IM the peer still logs in to RTM
            // under the same ID.
            inbox = im ? connect(uid) : null;
            rtm = RtmClient.createInstance(null, new RtmClientListener() {
                @Override
                public void onConnectionStateChanged(int state, int reason) {
                }

                @Override
                public void onMessageReceived(RtmMessage message, String peerId) {
                    // Every peer message is parsed as JSON with a "message" object holding
                    // "event"; text in any other shape throws inside the listener, and no event is
                    // recorded.
                    events.add(JsonParser.parseString(message.getText()).getAsJsonObject()
                            .getAsJsonObject("message").get("event").getAsString());
                }
            });
            rtm.getRtmCallManager().setEventListener(new RtmCallEventListener() {
                @Override
                public void onLocalInvitationAccepted(LocalInvitation invitation, String response) {
                    events.add("accepted");
                }

                @Override
                public void onLocalInvitationRefused(LocalInvitation invitation, String response) {
                    events.add("refused");
                }

                @Override
                public void onRemoteInvitationReceived(RemoteInvitation received) {
                    // Storing the invitation, rather than adding an event, lets tests wait on it
                    // and then accept, refuse or read its channel.
                    invitation = received;
                }

                @Override
                public void onRemoteInvitationCanceled(RemoteInvitation canceled) {
                    events.add("canceled");
                }
            });
            rtm.login("", uid, DONE);
            // Registering here is what lets hangUpPeers log the peer out after the test.
            PEERS.add(this);
        }

        void invite(String channel, String content) {
            // The invitation always targets the signed-in user, me().
            outgoing = rtm.getRtmCallManager().createLocalInvitation(me());
            outgoing.setChannelId(channel);
            outgoing.setContent(content);
            rtm.getRtmCallManager().sendLocalInvitation(outgoing, DONE);
        }

        void join(String channel) {
            rtc = RtcEngine.create(null, new IRtcEngineEventHandler() {
            });
            // Integer.parseInt throws if the uid is not numeric, so only numeric account IDs can
            // join.
            rtc.joinChannel("", channel, "", Integer.parseInt(uid));
        }

        <T> T got(Class<T> type) {
            // Waits until a message of that type arrives, then returns the earliest one. If the
            // inbox already holds one from an earlier step, that older message is the one
            // returned.
            waitFor(() -> inbox.stream().anyMatch(message -> type.isInstance(message.getContent())));
            return inbox.stream().map(Message::getContent).filter(type::isInstance).map(type::cast).findFirst().get();
        }
    }

    /**
     * Ignores both outcomes, so a failed RTM call is silent; tests notice it only when a later
     * wait never ends.
     */
    static final ResultCallback<Void> DONE = new ResultCallback<Void>() {
        @Override
        public void onSuccess(Void nothing) {
        }

        @Override
        public void onFailure(ErrorInfo error) {
        }
    };
    /**
     * Static so that a Peer constructor can add itself; hangUpPeers empties it after each test.
     */
    static final List<Peer> PEERS = new ArrayList<>();

    /** The device's ringtone plays for three seconds; no call screen of an earlier test counts. */
    @Before
    public void ringtone() {
        // Gives the default ringtone URI a 3000 ms duration, so the shadow media player can
        // prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // These are static flags, so each is reset before a test starts, before any screen of this
        // test opens.
        CallingChatActivity.isResumed = false;
        RemoteVideoCallActy.isForeground = false;
        VideoChatAnchorActivity.isForeground = false;
    }

    /**
     * Controllers of the call screens this test opened, in order; a test that destroys one itself
     * must remove it from the list first.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Opens a call screen; it is closed after the test, as no later test finds it. */
    <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    @After
    public void hangUpPeers() {
        for (ActivityController<?> screen : screens) {
            // Runs the rest of the lifecycle, so handlers and listeners the screens registered do
            // not fire in later tests.
            screen.pause().stop().destroy();
        }
        for (Peer peer : PEERS) {
            if (peer.rtc != null) {
                peer.rtc.leaveChannel();
            }
            peer.rtm.logout(null);
            if (peer.inbox != null) {
                // Only peers made with IM have a connection to close.
                RongHub.disconnect("id-id" + peer.uid);
            }
        }
        PEERS.clear();
    }

    /** Signs in (as a broadcaster who sets her price to 30 diamonds a minute when asked) and waits for RTM. */
    MainActivity signedIn(boolean broadcaster) {
        // Logging RTM out first makes the wait below see the login from this sign-in, not one left
        // from earlier.
        AgoraLoginManager.getInstance().logout();
        Intent main = signIn();
        if (broadcaster) {
            account(me()).addProperty("auth", 2);
            ChargeActivity price = Robolectric.buildActivity(ChargeActivity.class).setup().get();
            ((EditText) price.findViewById(R.id.et_price)).setText("30");
            // Saving a price of 30 is sent to the server; the wait ends once the account holds
            // chargeValues.
            click(price, R.id.btn_save);
            waitFor(() -> account(me()).has("chargeValues"));
        }
        MainActivity home = home(main);
        waitFor(() -> AgoraLoginManager.getInstance().isLoggedIn());
        return home;
    }

    /** Calls the peer from its profile's call button, as the profile opens the call screen. */
    CallingChatActivity dial(Peer peer) {
        // Builds the same intent the profile's call button would, with the peer's uid as
        // remote_user.
        Intent intent = new Intent(home, CallingChatActivity.class).putExtra("remote_user", peer.uid)
                .putExtra("tOK_edsx_Mode", "AES-128-XTS").putExtra("xdL_encr_key_", "");
        return open(CallingChatActivity.class, intent);
    }

    /** Dials, the peer takes the call and joins the channel; returns once the call is on. */
    CallingChatActivity talk(Peer peer) {
        CallingChatActivity call = dial(peer);
        waitFor(() -> peer.invitation != null);
        // The peer accepts only after its invitation arrives; the ringing layout hiding confirms
        // the app saw the acceptance.
        peer.rtm.getRtmCallManager().acceptRemoteInvitation(peer.invitation, DONE);
        waitFor(() -> call.findViewById(R.id.refuseLayout).getVisibility() == View.GONE);
        // The peer joins the RTC channel named in the invitation; the switch button becoming
        // visible is the sign that the call is on.
        peer.join(peer.invitation.getChannelId());
        waitFor(() -> call.switchImg.getVisibility() == View.VISIBLE);
        return call;
    }

    /** A registered user (not signed in here) with a deposit calls the signed-in user over RTM. */
    RemoteVideoCallActy ring(Peer caller) throws Exception {
        // The caller's own API key asks the server for a channel to call me(). The invitation then
        // carries that channel and the caller's account JSON, which the ringing screen uses to
        // show the caller.
        String channel = post("chat/video/call", callerKey, "uid", me()).get("channel").getAsString();
        caller.invite(channel, account(caller.uid).toString());
        Intent ringing = nextStarted(home);
        assertEquals(RemoteVideoCallActy.class.getName(), ringing.getComponent().getClassName());
        return open(RemoteVideoCallActy.class, ringing);
    }

    /**
     * Set by caller(); ring() must come after it, or the call request carries a null key.
     */
    private String callerKey;

    Peer caller(int deposit) throws Exception {
        // Registers a new user through the API, so the caller is a fresh account unknown to the
        // app.
        JsonObject session = post("account/register", null, "type", "google", "openId", "budi", "nickname", "Budi");
        callerKey = session.get("apikey").getAsString();
        String uid = session.getAsJsonObject("user").get("uid").getAsString();
        account(uid).addProperty("deposit", deposit);
        return new Peer(uid);
    }

    /** A request of the caller's own app. */
    JsonObject post(String path, String apiKey, String... params) throws Exception {
        JsonObject body = new JsonObject();
        for (int i = 0; i < params.length; i += 2) {
            body.addProperty(params[i], params[i + 1]);
        }
        return api(path, apiKey, body.toString()).getAsJsonObject("data");
    }

    static Calls.Call serverCall(String channel) {
        // The server's record of a call, keyed by channel; null if the server never opened that
        // channel.
        return server.calls.calls.get(channel);
    }

    /** Lets the main looper's clock run on a tenth of a second. */
    static boolean tick() {
        // Returns true so it can come first in a waitFor condition, such as tick() &&
        // screen.isFinishing(); the clock then moves forward on every poll, which lets delayed
        // work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return true;
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Moves the call clock to that many seconds of talk and lets the call's timer tick. */
    static void talkFor(int seconds) {
        // Sets the talk clock directly, for example startSeconds + 30 for half a minute. The
        // one-second idle then lets the call timer read it and bill as needed.
        VideoChatBaseActivity.currentSeconds = VideoChatBaseActivity.startSeconds + seconds;
        idle(1);
    }

    static void answer(String message, int button) {
        AlertDialog dialog = alert(message);
        assertNotNull(message, dialog);
        dialog.getButton(button).performClick();
        // Runs the work posted by the click before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rtmLogsInAfterSignInRelogsWithAFreshTokenAndAForcedLogoutSignsOut() {
        MainActivity home = signedIn(false);
        // The RTM token is stored at sign-in; a non-empty value shows that login fetched one.
        String token = PrefsManager.getInstance().getString("RTMtoken");
        assertFalse(token.isEmpty());

        AgoraLoginManager.getInstance().logout();
        // The connection check notices that RTM is logged out and logs in again. The stored token
        // must differ afterwards, so a new one was fetched.
        RongConnectionManager.SingletonHolder.getInstance().checkConnectionStatus();
        waitFor(() -> AgoraLoginManager.getInstance().isLoggedIn());
        assertNotEquals(token, PrefsManager.getInstance().getString("RTMtoken"));

        // the same user signs in on another device
        new Peer(me(), false);
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertFalse(AgoraLoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void outgoingCallConnectsBillsEachMinuteAndEndsWhenTheDepositRunsOut() {
        signedIn(false);
        Peer ayu = new Peer("100001");
        CallingChatActivity call = talk(ayu);
        assertEquals("Ayu", text(call, R.id.nameTv));
        // The invitation content is JSON whose uid is the caller, the signed-in user.
        assertEquals(me(), JsonParser.parseString(ayu.invitation.getContent()).getAsJsonObject().get("uid").getAsString());
        Calls.Call billed = serverCall(ayu.invitation.getChannelId());
        assertEquals("talking", billed.state);
        // a new user's first minute is paid at 30 s, the next one a second before the minute
        assertEquals(0, billed.minutes);
        talkFor(30);
        // At 30 seconds the first minute is billed, so minutes goes from 0 to 1.
        waitFor(() -> billed.minutes == 1);
        assertTrue(text(call, R.id.timeTv).startsWith("00:3"));
        // the clock runs on its own
        int now = VideoChatBaseActivity.currentSeconds;
        waitFor(() -> VideoChatBaseActivity.currentSeconds > now);
        talkFor(59);
        // At 59 seconds the second minute is billed, and the balance reaches 0, so the rest-time
        // label reads 00:00.
        waitFor(() -> "0 diamonds".equals(text(call, R.id.accountTv)));
        assertEquals(2, billed.minutes);
        assertEquals("Call time 00:00", text(call, R.id.ResttimeTv));
        assertEquals(View.VISIBLE, call.claatimeTv.getVisibility());

        // At 119 seconds the next renewal cannot be paid, and the call ends. The end screen shows
        // 60 diamonds, two billed minutes at Ayu's 30 per minute.
        talkFor(119);
        Intent end = nextStarted(call);
        assertEquals(CallingEnd.class.getName(), end.getComponent().getClassName());
        assertEquals(60, end.getIntExtra("diamonds", 0));
        assertEquals("Ayu", end.getStringExtra("nickname"));
        assertEquals("ended", billed.state);
        assertEquals("JOIN_RENEW_ERR_CODE", billed.reason);
        assertTrue(ayu.events.contains("call-end"));
        assertEquals(4, ayu.got(CallStatusMessage.class).getCallStatus());
        assertTrue(call.isFinishing());
    }

    @Test
    public void outgoingCallToABusyOrTooDearCalleeAndOneNobodyTakesOrTheCalleeRefuses() throws Exception {
        MainActivity home = signedIn(false);
        dial(new Peer("100003"));
        // Peer 100003 is busy by the server's data, so dialing only shows a toast.
        waitFor(() -> "The user is busy, please try again later".equals(ShadowToast.getTextOfLatestToast()));

        // without RTM the call can't ring: the app logs in again
        AgoraLoginManager.getInstance().logout();
        // With RTM logged out, the screen cannot ring: it closes with the RTM network error toast,
        // and the app logs in again by itself.
        CallingChatActivity offline = dial(new Peer("100004"));
        waitFor(() -> tick() && offline.isFinishing());
        assertEquals(home.getString(R.string.net_err_restart, "RTM"), ShadowToast.getTextOfLatestToast());
        waitFor(() -> AgoraLoginManager.getInstance().isLoggedIn());

        // A price of 100 is more than the caller can pay, so the buy-diamonds dialog appears;
        // declining it closes the screen.
        account("100002").addProperty("chargeValues", 100);
        CallingChatActivity dear = dial(new Peer("100002"));
        waitFor(() -> alert(home.getString(R.string.dialog_buy_diamond)) != null);
        answer(home.getString(R.string.dialog_buy_diamond), DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> tick() && dear.isFinishing());

        Peer ayu = new Peer("100001");
        CallingChatActivity unanswered = dial(ayu);
        waitFor(() -> ayu.invitation != null);
        // After 32 seconds unanswered, the screen shows the no-answer toast. One more second later
        // the invitation is canceled, and the server call is ended.
        idle(32);
        assertEquals("No answer, please try again later", ShadowToast.getTextOfLatestToast());
        idle(1);
        waitFor(() -> ayu.events.contains("canceled"));
        waitFor(() -> tick() && unanswered.isFinishing());
        assertEquals("ended", serverCall(ayu.invitation.getChannelId()).state);
        // The peer's IM inbox receives a call-status message with status 3 for the unanswered
        // call.
        assertEquals(3, ayu.got(CallStatusMessage.class).getCallStatus());

        ayu.invitation = null;
        CallingChatActivity refused = dial(ayu);
        waitFor(() -> ayu.invitation != null);
        ayu.rtm.getRtmCallManager().refuseRemoteInvitation(ayu.invitation, DONE);
        waitFor(() -> tick() && refused.isFinishing());
        assertEquals("ended", serverCall(ayu.invitation.getChannelId()).state);

        // a ringing screen the system closes keeps no ring timer
        ayu.invitation = null;
        CallingChatActivity closed = dial(ayu);
        waitFor(() -> ayu.invitation != null);
        // Reads the screen's private handler and ring task through field(), so the test can check
        // that destroying the screen removes the pending timeout.
        Handler timers = (Handler) field(closed, "uiHandler");
        Runnable ringTimer = (Runnable) field(closed, "timeoutTask");
        // The controller is removed from screens before it is destroyed, so hangUpPeers does not
        // destroy it a second time.
        screens.remove(screens.size() - 1).pause().stop().destroy();
        assertFalse(timers.hasCallbacks(ringTimer));
    }

    @Test
    public void incomingCallRingsShowsTheCallerAndAcceptingOpensTheCallWhichTimesOutWithoutTheCaller() throws Exception {
        signedIn(true);
        Peer budi = caller(200);
        RemoteVideoCallActy ringing = ring(budi);
        assertEquals("Budi", text(ringing, R.id.nameTv));
        click(ringing, R.id.btn_call);
        Intent call = nextStarted(ringing);
        assertEquals(VideoChatAnchorActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(budi.uid, call.getStringExtra("remote_user"));
        // The call screen gets the caller's uid and the invitation's channel, and the caller's RTM
        // sees the acceptance.
        assertEquals(budi.outgoing.getChannelId(), call.getStringExtra("ecHANEL"));
        waitFor(() -> budi.events.contains("accepted"));

        VideoChatAnchorActivity anchor = open(VideoChatAnchorActivity.class, call);
        // The caller never joins the channel, so 16 seconds later the broadcaster's screen gives
        // up with a timeout toast and ends the server call.
        idle(16);
        assertEquals("The connection timed out", ShadowToast.getTextOfLatestToast());
        waitFor(anchor::isFinishing);
        assertEquals("ended", serverCall(budi.outgoing.getChannelId()).state);
        assertEquals(1, budi.got(CallStatusMessage.class).getCallStatus());
    }

    @Test
    public void incomingCallDeclinedTimedOutCancelledOrUnpaid() throws Exception {
        signedIn(true);
        Peer budi = caller(200);
        RemoteVideoCallActy declined = ring(budi);
        click(declined, R.id.btn_endcall);
        // Declining sends a refusal to the caller and closes the screen.
        waitFor(() -> budi.events.contains("refused"));
        assertTrue(declined.isFinishing());
        assertEquals("ended", serverCall(budi.outgoing.getChannelId()).state);

        RemoteVideoCallActy unanswered = ring(budi);
        // Ringing unanswered for 31 seconds also refuses, so it becomes the caller's second event.
        idle(31);
        waitFor(() -> budi.events.size() == 2);
        assertEquals("refused", budi.events.get(1));
        assertTrue(unanswered.isFinishing());

        RemoteVideoCallActy back = ring(budi);
        // Pressing back on the ringing screen also answers the caller, which brings the event
        // count to three.
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> budi.events.size() == 3);

        RemoteVideoCallActy cancelled = ring(budi);
        // When the caller cancels, the ringing screen closes with a hang-up toast, and the server
        // call ends.
        budi.rtm.getRtmCallManager().cancelLocalInvitation(budi.outgoing, DONE);
        waitFor(cancelled::isFinishing);
        assertEquals("The caller hung up", ShadowToast.getTextOfLatestToast());
        assertEquals("ended", serverCall(budi.outgoing.getChannelId()).state);

        // the caller's deposit no longer pays a minute when the call is taken
        RemoteVideoCallActy unpaid = ring(budi);
        // The deposit drops to 10 while the call rings. Accepting then cannot pay a minute, so the
        // caller gets call-end, and the broadcaster sees the buy-diamonds dialog.
        account(budi.uid).addProperty("deposit", 10);
        click(unpaid, R.id.btn_call);
        waitFor(() -> budi.events.contains("call-end"));
        assertNotNull(alert(unpaid.getString(R.string.dialog_buy_diamond)));
    }

    /** As a broadcaster: the caller joins, the call is billed, reported, and ends on low balance. */
    @Test
    public void calleeConnectsWhenTheCallerJoinsBillsRenewsOnTokenExpiryAndEndsOnLowBalance() throws Exception {
        signedIn(true);
        Peer budi = caller(200);
        RemoteVideoCallActy ringing = ring(budi);
        click(ringing, R.id.btn_call);
        VideoChatAnchorActivity call = open(VideoChatAnchorActivity.class, nextStarted(ringing));
        assertEquals(View.VISIBLE, call.findViewById(R.id.ly_loding).getVisibility());
        idle(1);
        // One second into waiting for the caller, the counter shows 14.
        assertEquals("14", text(call, R.id.txt_callingtime));
        Calls.Call billed = serverCall(budi.outgoing.getChannelId());
        // The channel comes from the server's record; the caller joining it is what hides the
        // loading view and starts talking.
        budi.join(billed.channel);
        waitFor(() -> call.findViewById(R.id.ly_loding).getVisibility() == View.GONE);
        assertEquals("talking", billed.state);
        assertTrue(ringing.isFinishing());
        // the remote video fills the screen, the own one is small; a tap swaps them
        assertEquals(1, call.bigContainer.getChildCount());
        assertEquals(1, call.smallContainer.getChildCount());
        click(call, R.id.local_video_view_container);
        // Tapping the small view swaps the two videos, so the small container is now tagged
        // REMOTE.
        assertEquals("REMOTE", call.smallContainer.getTag());

        // the caller is new: the first minute waits for its 30 s; the renewal pays both
        talkFor(59);
        // At 59 seconds two minutes are billed, and the deposit falls from 200 to 140, which is
        // 60, two minutes at 30.
        waitFor(() -> billed.minutes == 2);
        assertEquals(140, account(budi.uid).get("deposit").getAsInt());
        waitFor(() -> "30".equals(text(call, R.id.jingbiTv)));
        // Calling the extra callback with 19 makes the screen pay again, which brings minutes to
        // 3.
        call.onExtraCallback(19);
        waitFor(() -> billed.minutes == 3);

        click(call, R.id.btn_report);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        waitFor(() -> server.messages.reports.size() == 1);
        assertEquals(budi.uid, server.messages.reports.get(0).get("uid").getAsString());

        call.sendBroadcast(new Intent("no_enouth_money"));
        // Idling for zero time runs the broadcast receiver and the dialog it posts.
        idle(0);
        answer(call.getString(R.string.custom_not_enough), DialogInterface.BUTTON_POSITIVE);
        Intent end = nextStarted(call);
        assertEquals(CallingEnd.class.getName(), end.getComponent().getClassName());
        // The end screen shows 90, three billed minutes at 30 each.
        assertEquals(90, end.getIntExtra("videoCandy", 0));
        assertEquals("NO_ENOUTH_MONEY", billed.reason);
        assertEquals(4, budi.got(CallStatusMessage.class).getCallStatus());
    }

    @Test
    public void giftsAreSentAndReceivedInACallTheWheelSpinsAndThePeerLeaving() {
        signedIn(false);
        Peer ayu = new Peer("100001");
        CallingChatActivity call = talk(ayu);
        click(call, R.id.giftImg);
        assertEquals(View.VISIBLE, call.giftbottomLayout.getVisibility());
        ViewPager pages = call.toolbox_pagers_face;
        waitFor(() -> pages.getChildCount() > 0);
        GridView grid = (GridView) pages.getChildAt(0);
        shadowOf(grid).performItemClick(0);
        // The first gift leaves a balance of 50 and reaches Ayu as a GiftMessage named "Rose".
        waitFor(() -> "50".equals(text(call, R.id.banlanceTv)));
        assertEquals("Rose", ayu.got(GiftMessage.class).getContent());
        assertEquals(1, call.llgiftcontent.getChildCount());

        // The third gift costs more than the balance, so the not-enough dialog appears instead.
        shadowOf(grid).performItemClick(2);
        waitFor(() -> alert(call.getString(R.string.not_enough_pay)) != null);

        GiftMessage heart = new GiftMessage(1, 2, "", "Heart", "50");
        heart.setContent("Heart");
        send("100001", "Ayu", heart);
        // A gift from the peer adds a second row to the gift list.
        waitFor(() -> call.llgiftcontent.getChildCount() == 2);

        send("100001", "Ayu", new GameMessage(""));
        // A game message from the peer starts the wheel animation, and tapping the wheel opens its
        // dialog.
        waitFor(() -> call.img_turntable.getAnimation() != null);
        click(call, R.id.img_turntable);
        AlertDialog wheel = (AlertDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> wheel.findViewById(R.id.btn_play).isEnabled());
        wheel.findViewById(R.id.btn_play).performClick();
        // Spinning takes 20 from the deposit, 50 down to 30. After five seconds the peer receives
        // a game message.
        waitFor(() -> account(me()).get("deposit").getAsInt() == 30);
        idle(5);
        ayu.got(GameMessage.class);

        // The peer leaving the RTC channel ends the call with a hang-up toast, and the server
        // records the reason OFFLINE.
        ayu.rtc.leaveChannel();
        Intent end = nextStarted(call);
        assertEquals("The other side hung up", ShadowToast.getTextOfLatestToast());
        assertEquals(CallingEnd.class.getName(), end.getComponent().getClassName());
        assertEquals("OFFLINE", serverCall(ayu.invitation.getChannelId()).reason);
    }

    @Test
    public void theHomeScreenPlacesTheDailyAutoCallToAFreeBroadcaster() {
        MainActivity home = signedIn(false);
        Peer sari = new Peer("100005");
        // After 30 seconds on the home screen, the app invites a free broadcaster and opens the
        // ringing screen with the auto-call extras.
        idle(30);
        waitFor(() -> sari.invitation != null);
        Intent ringing = nextStarted(home);
        assertEquals(RemoteVideoCallActy.class.getName(), ringing.getComponent().getClassName());
        assertEquals("aib", ringing.getStringExtra("aib"));
        assertEquals("100005", ringing.getStringExtra("accountId"));
        assertEquals(sari.invitation.getChannelId(), ringing.getStringExtra("channel"));
        // once a day
        idle(30);
        // Sixty more seconds place no second call; the server still holds a single call.
        idle(30);
        assertEquals(1, server.calls.calls.size());
    }
}
