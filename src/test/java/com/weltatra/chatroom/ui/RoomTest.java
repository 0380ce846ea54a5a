/*
 * Each test signs in through home(), usually creates other members with Member, and then drives
 * FindActivity, CreateRoomActivity and ChatRoomActivity under Robolectric against the server from
 * ServerTest. The checks cover both the screens and what the server's rooms and accounts hold.
 * Members see the room only through what they receive, so checks on outgoing room events wait on
 * Member.got and voice checks wait on Member.voice. The open room's controller is kept in screen
 * for tests that recreate or destroy it. leaveRooms ends every voice engine and resets
 * ChatRoomActivity's static flags after each test.
 */
package com.weltatra.chatroom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.live.heyoar.R;
import com.weltatra.chatroom.model.ChatRoomModel;
import com.weltatra.chatroom.rongcloud.ui.message.RoomDownMessage;
import com.weltatra.chatroom.rongcloud.ui.message.RoomMessage;
import com.weltatra.chatroom.view.BaseDiaogFragment;
import com.weltatra.chatroom.view.MicView;
import com.weltatra.yizhiliao.ServerTest;
import com.weltatra.yizhiliao.activity.AccountActivity;
import com.weltatra.yizhiliao.activity.FindActivity;
import com.weltatra.yizhiliao.activity.MainActivity;
import com.weltatra.yizhiliao.activity.MemberInfoActivity;
import com.weltatra.yizhiliao.activity.video.CallingChatActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.chat.RongChatManager;
import com.weltatra.yizhiliao.rongcloud.ui.message.GiftMessage;
import com.weltatra.yizhiliao.utils.PrefsManager;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.rong.imlib.RongHub;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * Voice rooms from the app's start: the signed-in user opens the room index, enters a room and
 * uses it; the other members are played through the IM hub (and, for the voice channel, a second
 * RTC engine).
 */
@RunWith(RobolectricTestRunner.class)
public class RoomTest extends ServerTest {

    /** A room member played through the IM hub: it records what the room sends it. */
    static class Member {
        /**
         * The full IM id: the locale tag from RongChatManager followed by the uid.
         */
        final String id;
        final String roomId;
        final UserInfo userInfo;
        /**
         * Every content delivered to this member, in arrival order; got and gift search it
         * starting from the oldest.
         */
        final List<MessageContent> received = new ArrayList<>();
        /** What the member's voice engine heard: "in 42", "out 42", "open 42", "muted 42". */
        final List<String> voice = new ArrayList<>();

        /**
         * The member connects and joins the room as soon as it is built, which is why the tests
         * create members before entering the room.
         */
        Member(String uid, String name, String roomId) {
            this.id = RongChatManager.getLocaleTag() + uid;
            this.roomId = roomId;
            userInfo = new UserInfo(id, name, Uri.parse(""));
            RongHub.connect(id, (message, left) -> received.add(message.getContent()));
            RongHub.joinRoom(id, roomId);
        }

        /** Joins the room's voice channel with an open microphone. */
        Member joinVoice() {
            // The engine is created with a null context; the handler turns each remote user's
            // join, leave and mute change into the strings kept in voice.
            RtcEngine engine = RtcEngine.create(null, new IRtcEngineEventHandler() {
                @Override
                public void onUserJoined(int uid, int elapsed) {
                    voice.add("in " + uid);
                }

                @Override
                public void onUserOffline(int uid, int reason) {
                    voice.add("out " + uid);
                }

                @Override
                public void onUserMuteAudio(int uid, boolean muted) {
                    voice.add((muted ? "muted " : "open ") + uid);
                }
            });
            // substring(5) drops the first five characters of id, the length the locale prefix is
            // taken to have. So 100002 joins the channel named after the room id as RTC uid
            // 100002, and the signed-in user's own uid appears in voice the same way.
            engine.joinChannel("", roomId, "", Integer.parseInt(id.substring(5)));
            // Kept so leaveRooms can make every engine leave after the test.
            ENGINES.add(engine);
            return this;
        }

        void send(MessageContent content) {
            // The user info travels with the content, so the room shows this member's name on it.
            content.setUserInfo(userInfo);
            RongHub.send(id, Conversation.ConversationType.CHATROOM, roomId, content);
            // Running the main looper lets the room screen handle the message before send returns,
            // so a test can check the screen right afterwards.
            shadowOf(Looper.getMainLooper()).idle();
        }

        RoomMessage got(String type) {
            // Since received only grows, a later call for the same type returns the same, earliest
            // message.
            return (RoomMessage) first(content -> content instanceof RoomMessage
                    && type.equals(((RoomMessage) content).getType()));
        }

        GiftMessage gift() {
            return (GiftMessage) first(content -> content instanceof GiftMessage);
        }

        /**
         * Waits until a match exists, then returns the earliest one.
         */
        private MessageContent first(Predicate<MessageContent> wanted) {
            waitFor(() -> received.stream().anyMatch(wanted));
            return received.stream().filter(wanted).findFirst().get();
        }
    }

    /**
     * Shared by all members of one test and emptied after it.
     */
    private static final List<RtcEngine> ENGINES = new ArrayList<>();
    /** The room screen open() opened last. */
    private static ActivityController<ChatRoomActivity> screen;

    @After
    public void leaveRooms() {
        for (RtcEngine engine : ENGINES) {
            engine.leaveChannel();
        }
        ENGINES.clear();
        ChatRoomActivity.isActive = false;
        ChatRoomActivity.isResumed = false;
    }

    @Test
    public void theIndexListsAllAndFollowedRoomsATapEntersTheAvatarCreates() {
        home();
        // Room 2 gets the signed-in user as a follower before the index loads, so the followed
        // page lists exactly that room.
        server.rooms.room(2).followers.add(uid());
        FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
        // The index's first fragment hosts the pages as child fragments: page 0 lists all rooms
        // and page 1 the followed ones.
        List<Fragment> pages = find.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments();
        ListView all = pages.get(0).getView().findViewById(R.id.list_view);
        ListView followed = pages.get(1).getView().findViewById(R.id.list_view);
        waitFor(() -> all.getCount() == 2 && followed.getCount() == 1);
        assertEquals("Friends corner", text(row(followed, 0), R.id.txt_roomname));
        assertEquals("Ayu", text(row(all, 0), R.id.txt_nickname));

        // Row 1 of the all-rooms page is room 2, the followed one; tapping it starts
        // ChatRoomActivity with the room model under ChatRoomHelper's extra key.
        shadowOf(all).performItemClick(1);
        Intent room = nextStarted(find);
        assertEquals(ChatRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("Friends corner", ((ChatRoomModel)
                room.getSerializableExtra("com_framework_app_UI_2_UI_KEY_OBJECT")).getRoomName());
        click(find, R.id.img_avatar);
        assertEquals(CreateRoomActivity.class.getName(), nextStarted(find).getComponent().getClassName());
    }

    @Test
    public void aRoomIsCreatedWithItsLabelsTheIndexRefreshesAndItsOwnerEditsIt() throws Exception {
        home();
        ActivityController<FindActivity> index = Robolectric.buildActivity(FindActivity.class).setup();
        ListView list = index.get().findViewById(R.id.list_view);
        waitFor(() -> list.getCount() == 2);
        click(index.get(), R.id.img_avatar);
        CreateRoomActivity create = Robolectric.buildActivity(CreateRoomActivity.class, nextStarted(index.get())).setup().get();
        click(create, R.id.btn_create);
        // An empty name is refused on the field itself, before anything is sent.
        assertEquals("Please enter a room name", create.txt_roomName.getError().toString());

        edit(create, R.id.ly_roomName, "Night talk");
        click(create, R.id.ly_label);
        AlertDialog labels = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = labels.findViewById(R.id.lv_dialog);
        // The labels at rows 0 and 3 are checked, and the server later holds them joined by a
        // comma as "Music,Games".
        for (int position : new int[]{0, 3}) {
            View box = row(options, position).findViewById(R.id.cb_content);
            box.setPressed(true);
            box.performClick();
        }
        labels.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        edit(create, R.id.ly_node, "Late stories");
        // a create the server refuses is said so, and the next tap sends it again
        StandInServer.Route creates = ((Map<String, StandInServer.Route>) field(server, "routes")).get("chatroom/createChatRoom");
        boolean[] refused = {false};
        server.route("chatroom/createChatRoom", request -> {
            if (refused[0]) {
                return creates.handle(request);
            }
            // Only the first request is refused; refused is an array so the lambda can change it.
            refused[0] = true;
            throw new StandInServer.Refusal(1, "This name is taken");
        });
        click(create, R.id.btn_create);
        waitFor(() -> "This name is taken".equals(ShadowToast.getTextOfLatestToast()));
        click(create, R.id.btn_create);
        // The second tap reaches the original route, and the new room becomes room 3 on the
        // server.
        waitFor(create::isFinishing);
        // created is the server's live info object for room 3, with the signed-in user as owner.
        JsonObject created = server.rooms.room(3).info;
        assertEquals("Night talk", created.get("roomName").getAsString());
        assertEquals("Music,Games", created.get("roomLabel").getAsString());
        assertEquals("Late stories", created.get("note").getAsString());
        assertEquals(uid(), created.get("userId").getAsString());

        // Pausing and resuming the index reloads it, so the third room appears.
        index.pause().resume();
        waitFor(() -> list.getCount() == 3);
        // Row 2 is the new room, owned by the signed-in user, so the room id in its online panel
        // opens the editor titled "Edit room".
        ChatRoomActivity room = open(2);
        click(room, R.id.ll_ranking_list);
        RecyclerView online = room.onlie_view.findViewById(R.id.recyclerView);
        waitFor(() -> online.getChildCount() > 0);
        tap(online.getChildAt(0), R.id.txt_roomid);
        CreateRoomActivity editor = Robolectric.buildActivity(CreateRoomActivity.class, nextStarted(room)).setup().get();
        assertEquals("Edit room", text(editor, R.id.tv_title));
        edit(editor, R.id.ly_roomName, "Night talk 2");
        click(editor, R.id.btn_create);
        waitFor(editor::isFinishing);
        // The rename shows in the same server object, and the labels are kept.
        assertEquals("Night talk 2", created.get("roomName").getAsString());
        assertEquals("Music,Games", created.get("roomLabel").getAsString());
    }

    @Test
    public void enterTalkFollowReportSeeAMemberAndLeave() {
        // Layla joins room 1 over IM only, before the screen enters row 0, which is room 1.
        Member layla = new Member("100002", "Layla", "1");
        ChatRoomActivity room = enter(0);
        assertEquals("Ayu's music room", text(room, R.id.txt_roomname));
        layla.got("INTO_ROOM");
        waitFor(() -> lines(room).contains(me() + " joined the room"));

        ((EditText) room.findViewById(R.id.input_editor)).setText("hello");
        click(room, R.id.input_send);
        waitFor(() -> lines(room).contains(me() + ": hello"));
        // Index 0 is the INTO_ROOM message, so the text arrives second.
        assertTrue(layla.received.get(1) instanceof TextMessage);
        layla.send(TextMessage.obtain("welcome"));
        waitFor(() -> lines(room).contains("Layla: welcome"));

        // the online panel: the room's users from the server, and who comes in
        layla.send(new RoomMessage("INTO_ROOM", "joined the room"));
        click(room, R.id.ll_ranking_list);
        RecyclerView online = room.onlie_view.findViewById(R.id.recyclerView);
        waitFor(() -> online.getChildCount() == 3);
        assertEquals("2", ((TextView) room.llRankingList.getChildAt(0)).getText().toString());
        // its first title lies beside its back arrow
        View back = room.onlie_view.findViewById(R.id.iv_close);
        int[] arrow = new int[2];
        int[] title = new int[2];
        back.getLocationInWindow(arrow);
        online.getChildAt(0).findViewById(R.id.tv_title).getLocationInWindow(title);
        // Beside means the title starts at or to the right of the arrow's right edge and begins
        // above the arrow's bottom edge.
        assertTrue(title[0] >= arrow[0] + back.getWidth() && title[1] < arrow[1] + back.getHeight());

        // the room's card: follow, report
        tap(online.getChildAt(0), R.id.txt_roomid);
        View card = dialog(room, RoomInfoFragment.class);
        // Tapping the avatar on the room card follows the room: the others get CARE_ROOM and the
        // server adds the follower.
        tap(card, R.id.view_avatar);
        layla.got("CARE_ROOM");
        assertTrue(server.rooms.room(1).followers.contains(uid()));
        tap(card, R.id.iv_complaints);
        // The report screen is built from the intent the room card started.
        ComplaintsActitvity report = Robolectric.buildActivity(ComplaintsActitvity.class, nextStarted(room)).setup().get();
        ((RadioButton) report.rb_item.getChildAt(0)).setChecked(true);
        // With the first reason checked and a text given, the report is ready to send.
        report.searchEdit.setText("noise");
        // one the server can't take is not shown as sent, and can be sent again
        offline(() -> {
            click(report, R.id.btn_create);
            waitFor(() -> "Network error, please try again".equals(ShadowToast.getTextOfLatestToast()));
        });
        // After the failed send the report screen stays open; the next tap sends the report and
        // finishes the screen.
        assertFalse(report.isFinishing());
        click(report, R.id.btn_create);
        waitFor(report::isFinishing);

        // a member's card opens the profile
        click(room, R.id.ll_ranking_list);
        waitFor(() -> online.getChildCount() == 3);
        // Row 2 is Layla. Her card shows her uid and no gag button for this user, and its profile
        // button starts a screen with her uid as "intend_data".
        online.getChildAt(2).performClick();
        View member = dialog(room, UserInfoFragment.class);
        assertEquals("100002", text(member, R.id.txt_uid));
        assertEquals(View.GONE, member.findViewById(R.id.btn_gag).getVisibility());
        tap(member, R.id.btn_persion);
        assertEquals("100002", nextStarted(room).getStringExtra("intend_data"));

        leave(room);
        layla.got("OUT_ROOM");
        // Leaving also removes the user from room 1's online set on the server.
        assertFalse(server.rooms.room(1).online.contains(uid()));
    }

    @Test
    public void theRoomCardComesBackWithARecreatedScreenAndItsOldWorkerEnds() throws Exception {
        ChatRoomActivity room = enter(0);
        click(room, R.id.ll_ranking_list);
        RecyclerView online = room.onlie_view.findViewById(R.id.recyclerView);
        waitFor(() -> online.getChildCount() > 0);
        tap(online.getChildAt(0), R.id.txt_roomid);
        dialog(room, RoomInfoFragment.class);
        // The card's private background handler is read by reflection to get the thread its looper
        // runs on.
        Field worker = BaseDiaogFragment.class.getDeclaredField("backgroundHandler");
        worker.setAccessible(true);
        Thread thread = ((Handler) worker.get(find(room, RoomInfoFragment.class))).getLooper().getThread();
        // The recreated screen must show the room card again, and the old card's thread must end
        // within 5 s.
        screen.recreate();
        assertEquals("Ayu's music room", text(dialog(screen.get(), RoomInfoFragment.class), R.id.txt_roomname));
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void aLeaveTheServerDoesNotAnswerStillLeavesTheRoom() throws Exception {
        Member layla = new Member("100002", "Layla", "1").joinVoice();
        ChatRoomActivity room = enter(0);
        // The screen's own RTC uid is the signed-in uid, so Layla's engine reports "in <uid>".
        waitFor(() -> layla.voice.contains("in " + uid()));
        // With the server not answering, the leave still tells the room over IM and still leaves
        // the voice channel.
        offline(() -> leave(room));
        layla.got("OUT_ROOM");
        waitFor(() -> layla.voice.contains("out " + uid()));
        // closed, the screen hears no more of the voice channel
        screen.pause().stop().destroy();
        for (Object listener : (List<?>) field(MyApplication.getInstance().getWorkerThread().eventHandler(), "handlers")) {
            assertFalse(listener instanceof ChatRoomActivity.AgoraEventListener);
        }
    }

    @Test
    public void seatsAreTakenAndLeftOthersShowTheOpenMicsWaveAndTheVoiceControlsWork() throws Exception {
        // Seat 2 of room 1 is held by 100001, Ayu, on the server before entry, so the screen shows
        // that seat taken (state 1) with her name.
        server.rooms.room(1).seats[2] = "100001";
        Member layla = new Member("100002", "Layla", "1").joinVoice();
        ChatRoomActivity room = enter(0);
        waitFor(() -> room.view_mic[2].getState() == 1);
        assertEquals("Ayu", room.view_mic[2].getUser().getNickname());
        // Layla's UP_MIC puts her on seat 1, and because send runs the main looper it shows at
        // once.
        layla.send(new RoomMessage("UP_MIC", "took a mic", 0, 1));
        assertEquals("Layla", room.view_mic[1].getUser().getNickname());
        waitFor(() -> layla.voice.contains("in " + uid()));

        // Tapping seat 0 sends UP_MIC with index 0, takes the seat on the server, shows the voice
        // controls and opens the microphone in the voice channel.
        click(room, R.id.mic_0);
        assertEquals(0, layla.got("UP_MIC").getUpMicIndex());
        waitFor(() -> room.view_control.getVisibility() == View.VISIBLE);
        assertEquals(uid(), server.rooms.room(1).seats[0]);
        assertEquals(me(), room.view_mic[0].getUser().getNickname());
        assertTrue(layla.voice.contains("open " + uid()));

        // the open microphones make waves; once 30 s on the mic have passed, a beat counts mic time
        Field beat = ChatRoomActivity.class.getDeclaredField("lastHeartbeatTime");
        beat.setAccessible(true);
        // Moves the static last-beat time 31 s back, past the 30 s mark, so the next beat is due;
        // 250 ms of looper time lets the waves start.
        beat.set(null, System.currentTimeMillis() - 31000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // Seats 0 and 1 hold open microphones and wave; Ayu on seat 2 is not in the voice channel,
        // so her seat does not.
        assertTrue(waving(room.view_mic[0]) && waving(room.view_mic[1]) && !waving(room.view_mic[2]));
        waitFor(() -> server.rooms.room(1).micTime.containsKey(uid()));

        // Each voice control swaps its icon; the speaker icon changes asynchronously, hence the
        // wait on it.
        click(room, R.id.btn_change);
        assertEquals(R.mipmap.voice_change_1, icon(room.btnVoiceChange));
        click(room, R.id.btn_reverb);
        assertEquals(R.mipmap.voice_reverb_no, icon(room.btnVoiceReverb));
        click(room, R.id.btn_voice_muted);
        assertEquals(R.mipmap.voice_off, icon(room.btn_voice_muted));
        click(room, R.id.img_speaker);
        waitFor(() -> icon(room.img_speaker) == R.mipmap.icon_ears);

        // Leaving seat 0 waits for downMicReady, then sends DOWN_MIC, hides the controls, frees
        // the seat and mutes the microphone in the voice channel.
        tapSeat(room, R.id.mic_0, "downMicReady");
        layla.got("DOWN_MIC");
        waitFor(() -> room.view_control.getVisibility() == View.GONE);
        assertNull(server.rooms.room(1).seats[0]);
        assertEquals(0, room.view_mic[0].getState());
        assertTrue(layla.voice.contains("muted " + uid()));
        // Layla's own DOWN_MIC frees seat 1 on the screen.
        layla.send(new RoomMessage("DOWN_MIC", "left the mic", 0, 1));
        assertEquals(0, room.view_mic[1].getState());
    }

    @Test
    public void theOwnerPlaysMusicAndGagsAndUngagsAMember() {
        // Layla joins room 2 in this test.
        Member layla = new Member("100002", "Layla", "2");
        home();
        // Room 2 is given the signed-in user as owner, stored as a number, before it is opened
        // from index row 1.
        server.rooms.room(2).info.addProperty("userId", Integer.parseInt(uid()));
        ChatRoomActivity room = open(1);
        click(room, R.id.mic_0);
        waitFor(() -> room.view_mic[0].getState() == 1);

        // The music control starts an ACTION_GET_CONTENT picker. The shadow resolver then serves
        // three bytes for the chosen uri, and the picker's result is delivered straight to the
        // room.
        click(room, R.id.ll_music_control);
        Intent picker = nextStarted(room);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri song = Uri.parse("content://media.documents/audio/1");
        shadowOf(room.getContentResolver()).registerInputStream(song, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(room).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(song));
        // Playing announces play_music with the player's nickname and shows that nickname;
        // stopping announces stop_music and shows "Host" again.
        assertEquals(me(), layla.got("play_music").getContent());
        assertEquals(me(), text(room, R.id.tv_nickname));
        click(room, R.id.ll_music_control);
        layla.got("stop_music");
        assertEquals("Host", text(room, R.id.tv_nickname));

        layla.send(new RoomMessage("INTO_ROOM", "joined the room"));
        layla.send(new RoomMessage("UP_MIC", "took a mic", 0, 1));
        // Layla's entry and seat let the owner open her card at panel row 2, where only the gag
        // button shows until she is gagged.
        View card = member(room, 2);
        assertEquals(View.GONE, card.findViewById(R.id.btn_gag_off).getVisibility());
        tap(card, R.id.btn_gag);
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm_tv).performClick();
        // The confirmed gag tells the room GAG_ON aimed at 100002 and frees her seat 1.
        RoomMessage gag = layla.got("GAG_ON");
        assertEquals(100002, gag.getToId());
        assertEquals("Layla has been muted", gag.getContent());
        waitFor(() -> room.view_mic[1].getState() == 0);
        // A fresh card now offers gag off, which sends GAG_OFF to her.
        tap(member(room, 2), R.id.btn_gag_off);
        assertEquals(100002, layla.got("GAG_OFF").getToId());
    }

    @Test
    public void aGaggedMemberIsTakenOffAndKeptOffTheMicsUntilUngaggedAndAForcedDownMicTakesOneOff() throws Exception {
        // Ayu joins room 1 with voice and sends the gag and forced-down messages in this test.
        Member ayu = new Member("100001", "Ayu", "1").joinVoice();
        ChatRoomActivity room = enter(0);
        click(room, R.id.mic_0);
        waitFor(() -> room.view_mic[0].getState() == 1);

        // A GAG_ON naming the signed-in user frees seat 0 on the server, mutes the microphone and
        // hides the voice controls.
        ayu.send(new RoomMessage("GAG_ON", "muted", Integer.parseInt(uid())));
        waitFor(() -> server.rooms.room(1).seats[0] == null);
        waitFor(() -> ayu.voice.contains("muted " + uid()));
        assertEquals(View.GONE, room.view_control.getVisibility());
        // While the user is gagged, tapping another seat shows a dialog instead of taking the
        // seat.
        tapSeat(room, R.id.mic_1, "micActionReady");
        assertEquals(" has been muted", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // After GAG_OFF, the next tap on seat 1 takes the seat on the server.
        ayu.send(new RoomMessage("GAG_OFF", "", Integer.parseInt(uid())));
        assertEquals("", PrefsManager.getInstance().getString("1"));
        tapSeat(room, R.id.mic_1, "micActionReady");
        waitFor(() -> uid().equals(server.rooms.room(1).seats[1]));

        // Cleared so the muted check below comes from the forced down, not from the earlier gag.
        ayu.voice.clear();
        // A RoomDownMessage whose JSON content is the signed-in uid takes that user off the mic.
        // 600 ms of looper time lets it run, after which the screen reports MY_DOWN_MIC for seat 1
        // and the server frees that seat.
        ayu.send(new RoomDownMessage(("{\"content\":\"" + uid() + "\"}").getBytes(StandardCharsets.UTF_8)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, ayu.got("MY_DOWN_MIC").getUpMicIndex());
        waitFor(() -> server.rooms.room(1).seats[1] == null);
        waitFor(() -> ayu.voice.contains("muted " + uid()));
        assertEquals(0, room.view_mic[1].getState());
    }

    @Test
    public void giftsArePaidSentToTheRoomAndShownWithTheirEffect() throws Exception {
        Member layla = new Member("100002", "Layla", "1");
        ChatRoomActivity room = enter(0);
        // The gift board loads during one second of looper time.
        click(room, R.id.btn_gift);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Gift 0 on the first page goes to 100001, Ayu, as gift id 1. The server takes the cost
        // from the sender's deposit, leaving 50, and adds to Ayu's income. The board then shows
        // the new balance, a "Me to Ayu" line and the gift overlay.
        chooseGift(room, 0);
        click(room, R.id.gift_send);
        GiftMessage sent = layla.gift();
        assertEquals(1, sent.getGiftId());
        assertEquals(100001, sent.getTouid());
        assertEquals(50, server.accounts.user(uid()).get("deposit").getAsInt());
        assertEquals(1210, server.accounts.user("100001").get("income").getAsInt());
        waitFor(() -> "Diamonds: 50".equals(text(room, R.id.gift_board_balance)));
        assertEquals("Me to Ayu", text(room, R.id.txt_user_msg));
        assertEquals(View.VISIBLE, room.view_gift_show.getVisibility());

        // Gift 2 costs more than the remaining 50: a prompt offers the account screen, and the
        // deposit is unchanged.
        chooseGift(room, 2);
        click(room, R.id.gift_send);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(AccountActivity.class.getName(), nextStarted(room).getComponent().getClassName());
        assertEquals(50, server.accounts.user(uid()).get("deposit").getAsInt());

        // a gift from another member, with its animation
        put("/media/gifts/crown.json", "{\"v\":\"5.5.2\",\"fr\":30,\"ip\":0,\"op\":30,\"w\":100,\"h\":100,\"layers\":[]}");
        // The animation file is served at the gift's media path first; the room shows Layla's line
        // and loads the animation into the big gift view.
        GiftMessage crown = new GiftMessage(1, 3, "", "Crown", "200");
        crown.setContent("Layla sent a Crown");
        layla.send(crown);
        waitFor(() -> room.big_gift_view.getComposition() != null);
        assertTrue(lines(room).contains("Layla sent a Crown"));
    }

    @Test
    public void aCallFromTheRoomLeavesTheRoomFirstThenStartsTheCall() throws Exception {
        Member layla = new Member("100002", "Layla", "1").joinVoice();
        // Layla gets a chargeValues of 60 on the server before the call.
        server.accounts.user("100002").addProperty("chargeValues", 60);
        ChatRoomActivity room = enter(0);
        layla.send(new RoomMessage("INTO_ROOM", "joined the room"));
        tap(member(room, 2), R.id.btn_persion);
        MemberInfoActivity profile = Robolectric.buildActivity(MemberInfoActivity.class, nextStarted(room)).setup().get();
        // the call button calls once the profile has loaded
        waitFor(() -> {
            click(profile, R.id.videoChat_layout);
            return shadowOf(profile).peekNextStartedActivity() != null;
        });
        // This is the ask screen the profile started. Confirming it starts CallingChatActivity,
        // and the room screen finishes, telling the room OUT_ROOM and leaving the voice channel.
        RoomDialogActivity ask = Robolectric.buildActivity(RoomDialogActivity.class, nextStarted(profile)).setup().get();
        click(ask, R.id.common_dialog_confirm_tv);
        assertEquals(CallingChatActivity.class.getName(), nextStarted(profile).getComponent().getClassName());
        waitFor(room::isFinishing);
        layla.got("OUT_ROOM");
        waitFor(() -> layla.voice.contains("out " + uid()));
    }

    // ---- helpers

    /** Opens a text field's editor, types the text and saves it. */
    private static void edit(CreateRoomActivity screen, int field, String text) {
        // Clicking the field opens an EditFragment; tap then lets the save run on the main looper.
        click(screen, field);
        View editor = dialog(screen, EditFragment.class);
        ((EditText) editor.findViewById(R.id.txt_input)).setText(text);
        tap(editor, R.id.btn_save);
    }

    private static void chooseGift(ChatRoomActivity room, int index) {
        ViewPager pager = room.findViewById(R.id.gift_board_pager);
        waitFor(() -> pager.getChildCount() > 0);
        // Picks from the first page of the gift pager, so index counts from that page's first
        // gift.
        shadowOf((GridView) pager.getChildAt(0)).performItemClick(index);
    }

    /**
     * Taps a seat once the screen has handled its last mic answer (ready names its flag for that
     * tap) and half a second after the last tap, which ClickUtils asks for.
     */
    private static void tapSeat(ChatRoomActivity room, int id, String ready) throws Exception {
        waitFor(() -> {
            try {
                // Reads the screen's private flag by name; the checked exception is rethrown as an
                // AssertionError because the lambda can't throw it.
                return (boolean) field(room, ready);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Thread.sleep(500);
        click(room, id);
    }

    /** Opens the online panel and the card of the member in that row. */
    private static View member(ChatRoomActivity room, int row) {
        click(room, R.id.ll_ranking_list);
        RecyclerView online = room.onlie_view.findViewById(R.id.recyclerView);
        // row counts from the panel's top row, so the panel must have more rows than that index.
        waitFor(() -> online.getChildCount() > row);
        online.getChildAt(row).performClick();
        return dialog(room, UserInfoFragment.class);
    }

    /** Whether the seat's speaking waves are going. */
    private static boolean waving(MicView mic) throws Exception {
        Object wave = field(mic, "wwv_voic");
        // Reads the MicView's private wave view, which counts as waving while rings are pending or
        // still drawn.
        return (int) field(wave, "pending") > 0 || !((List<?>) field(wave, "rings")).isEmpty();
    }

    private static int icon(ImageView view) {
        // The resource id the view's current drawable was created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static MainActivity home() {
        // signIn() supplies the starting intent; waiting for the IM user means the chat layer is
        // ready before a test uses it.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, signIn()).setup().get();
        waitFor(() -> RongChatManager.getCurrentUser() != null);
        return home;
    }

    private static String me() {
        return MyApplication.getUserInfo().getNickname();
    }

    private static String uid() {
        return PrefsManager.getInstance().getUserId();
    }

    /** Signs in, opens the room index and enters the room at that row. */
    private static ChatRoomActivity enter(int row) {
        home();
        return open(row);
    }

    /** Opens the room index and enters the room at that row. */
    private static ChatRoomActivity open(int row) {
        FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
        ListView list = find.findViewById(R.id.list_view);
        // Waits for the index to list the row before tapping it.
        waitFor(() -> list.getCount() > row);
        shadowOf(list).performItemClick(row);
        // Kept in screen so a test can later recreate or destroy this room screen.
        screen = Robolectric.buildActivity(ChatRoomActivity.class, nextStarted(find)).setup();
        ChatRoomActivity room = screen.get();
        // Returns once the screen has its room info and shows the online count.
        waitFor(() -> room.roomInfo != null && room.llRankingList.getChildCount() > 0);
        return room;
    }

    /** The view of the dialog fragment of that class the screen shows, once it shows one. */
    private static View dialog(FragmentActivity activity, Class<? extends DialogFragment> type) {
        waitFor(() -> find(activity, type) != null);
        return find(activity, type).getView();
    }

    private static DialogFragment find(FragmentActivity activity, Class<? extends DialogFragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // A fragment with no view, or one being removed, is skipped so a closing dialog is not
            // returned.
            if (type.isInstance(fragment) && fragment.getView() != null && !fragment.isRemoving()) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    /** Leaves the room by its close button, confirmed. */
    private static void leave(ChatRoomActivity room) {
        click(room, R.id.btn_close);
        // The close button asks for confirmation first; the confirm button then leaves the room.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_confirm_tv).performClick();
        waitFor(room::isFinishing);
    }

    /** The texts of the room's message lines. */
    private static List<String> lines(ChatRoomActivity room) {
        List<String> lines = new ArrayList<>();
        ListView list = room.chatListView;
        // Skips the header rows and builds each message row through the adapter, so the text is
        // read without the list laying it out.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            lines.add(text(list.getAdapter().getView(i, null, list), R.id.room_msg_text));
        }
        return lines;
    }

    /** Clicks a view, then lets the main looper run (see click). */
    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        // Runs the main looper so the click's posted work is done before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(ListView list, int position) {
        // A fresh row view from the adapter, independent of what the list has laid out.
        return list.getAdapter().getView(position, null, list);
    }
}
