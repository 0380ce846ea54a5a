/*
 * Drives the member profile screen under Robolectric against the test server from ServerTest. Each
 * test edits a seeded account, opens the profile through open(), then clicks views and reads the
 * activities it starts. open() builds the launch intent, waits for the profile data and idles the
 * main looper, so the tabs and ranking are filled before any assertion. The tests share the
 * server's accounts, PrefsManager and ChatDatabase, so values such as serverCountry or
 * chargeValues are set before the profile that reads them is opened. ChatRoomActivity.isActive is
 * static and is reset in a finally block, so later tests see no open room.
 */
package com.weltatra.yizhiliao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.live.heyoar.R;
import com.photoview.ImagePagerActivity;
import com.weltatra.chatroom.model.ChatRoomModel;
import com.weltatra.chatroom.ui.ChatRoomActivity;
import com.weltatra.chatroom.ui.RoomDialogActivity;
import com.weltatra.yizhiliao.ServerTest;
import com.weltatra.yizhiliao.activity.video.CallingChatActivity;
import com.weltatra.yizhiliao.data.local.ChatDatabase;
import com.weltatra.yizhiliao.entity.LeaderboardArr;
import com.weltatra.yizhiliao.fragments.VideoFragment;
import com.weltatra.yizhiliao.utils.PrefsManager;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemberInfoActivityTest extends ServerTest {

    @Test
    public void profileShowsTheMemberPhotosInfoVideosAndRanking() {
        // The seeded account gets a second photo before the profile opens, so the pager has two
        // pages and the URL list passed on holds the new photo at index 1, prefixed with the
        // server origin.
        JsonObject ayu = account("100001");
        JsonObject photo = new JsonObject();
        photo.addProperty("uid", 9);
        photo.addProperty("type", "photo");
        photo.addProperty("url", "/media/100001/photo2.png");
        ayu.getAsJsonArray("photos").add(photo);
        // Seven rank entries, fan0 to fan6, give seven children in the ranking strip and seven
        // rows on the rank screen.
        ranks(ayu, 7);
        MemberInfoActivity profile = open(home(), "100001", null);

        assertEquals("Ayu", text(profile, R.id.txt_nickname));
        // The expected age is the whole years from the first of January 1995 to today, computed at
        // run time so the assertion keeps holding as time passes; that birthday also gives the
        // Capricorn sign checked next.
        assertEquals(String.valueOf(Period.between(LocalDate.of(1995, 1, 1), LocalDate.now()).getYears()),
                text(profile, R.id.sexTv));
        assertEquals("Capricorn", text(profile, R.id.xingzuoTv));
        assertEquals("12", text(profile, R.id.txt_follows));
        assertEquals("30 diamonds/min", text(profile, R.id.priceDescTv));
        // Without a room in the intent the room bubble stays hidden; the second test passes one
        // and sees it shown.
        assertEquals(View.GONE, profile.findViewById(R.id.iv_room).getVisibility());
        assertEquals(7, ((ViewGroup) profile.findViewById(R.id.view_ranking_list)).getChildCount());

        ViewPager photos = profile.findViewById(R.id.viewPager);
        assertEquals(2, photos.getAdapter().getCount());
        // Clicking the first page starts ImagePagerActivity with every photo URL, not only the
        // clicked one, as the check on index 1 shows.
        photos.getChildAt(0).performClick();
        Intent pager = nextStarted(profile);
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(server.origin() + "/media/100001/photo2.png", pager.getStringArrayExtra("image_urls")[1]);

        // the member has a video: the video tab is shown; the info tab holds the rest
        ViewPager tabs = profile.findViewById(R.id.fragmentviewPager);
        assertEquals(1, tabs.getCurrentItem());
        assertEquals(1, ((RecyclerView) page(profile, VideoFragment.class).getView()
                .findViewById(R.id.videoGrid)).getAdapter().getItemCount());
        // text1 moves the tab pager to page 0, whose info views the next assertions read.
        click(profile, R.id.text1);
        assertEquals(0, tabs.getCurrentItem());
        assertEquals("Jakarta-Jakarta", text(profile, R.id.locationTv));
        assertEquals("Let's talk", text(profile, R.id.introduceTv));
        assertEquals("Online now", text(profile, R.id.activityTimeTv));
        assertEquals("Online 19:00 - 23:00", text(profile, R.id.onlineTv));

        click(profile, R.id.view_ranking_list);
        // The ranking click's intent is launched by hand, since Robolectric records started
        // activities without creating them.
        RankActivity rank = Robolectric.buildActivity(RankActivity.class, nextStarted(profile)).setup().get();
        ListView list = rank.findViewById(R.id.rankList);
        assertEquals(7, list.getAdapter().getCount());
        // Item 0 is the fan0 entry from ranks(), with its relative portrait path turned into a
        // full URL.
        assertEquals(server.origin() + "/media/fan0.png", ((LeaderboardArr) list.getAdapter().getItem(0)).getPortrait());
    }

    @Test
    public void messageFollowAndTheRoomBubble() {
        // Only the room name is set; it is the value checked after the round trip through the
        // intent extra.
        ChatRoomModel room = new ChatRoomModel();
        room.setRoomName("Lounge");
        MainActivity home = home();
        // a user of region 2 sees the member's country
        PrefsManager.getInstance().putInt("serverCountry", 2);
        // serverCountry is written before open(), since the location text is filled when the
        // profile loads.
        MemberInfoActivity profile = open(home, "100002", room);
        assertEquals("Saudi Arabia", text(profile, R.id.locationTv));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.iv_room).getVisibility());
        profile.findViewById(R.id.iv_room).performClick();
        Intent back = nextStarted(profile);
        assertEquals(ChatRoomActivity.class.getName(), back.getComponent().getClassName());
        // The room comes back as the serializable extra under the same key open() used to pass it
        // in.
        assertEquals("Lounge", ((ChatRoomModel) back.getSerializableExtra("com_framework_app_UI_2_UI_KEY_OBJECT")).getRoomName());

        click(profile, R.id.message_layout);
        Intent chat = nextStarted(profile);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries the member's uid and the nickname from the loaded profile.
        assertEquals("100002", chat.getStringExtra("intend_data"));
        assertEquals("Layla", chat.getStringExtra("nickname"));

        // follow: one more follower, the follow text goes to the member; then the 5 s wait
        click(profile, R.id.follow_layout);
        // likeCount goes from 5 to 6 on the server, and followTexts returning 1 shows one follow
        // message stored in the local conversation.
        waitFor(() -> "6".equals(text(profile, R.id.zanCountTv)));
        assertEquals(6, account("100002").get("likeCount").getAsInt());
        assertEquals(1, followTexts("100002"));
        click(profile, R.id.zanCountTv);
        // A second tap inside the 5 s window is refused with a toast and changes nothing.
        assertEquals("Too frequent, please try again later", ShadowToast.getTextOfLatestToast());
        // Moving lastFollowTime back 6000 ms puts the last follow past the 5 s window without
        // sleeping, so the next tap unfollows: 6 back to 5, with no new follow text.
        profile.lastFollowTime -= 6000;
        click(profile, R.id.zanCountTv);
        waitFor(() -> "5".equals(text(profile, R.id.txt_follows)));
        assertEquals(5, account("100002").get("likeCount").getAsInt());
        assertEquals(1, followTexts("100002"));
    }

    @Test
    public void videoCallChecksSelfBusyPriceAndDepositThenCalls() {
        MainActivity home = home();
        String me = PrefsManager.getInstance().getUserId();
        // an account without a birthday opens (its age and sign stay empty)
        MemberInfoActivity own = open(home, me, null);
        // The signed-in account has no birthday, so its age text comes out empty.
        assertEquals("", text(own, R.id.sexTv));
        click(own, R.id.videoChat_layout);
        // On one's own profile the call is rejected with a toast and nothing starts.
        assertEquals("You cannot call yourself", ShadowToast.getTextOfLatestToast());

        MemberInfoActivity busy = open(home, "100003", null);
        // 100003 is seeded so its activity line starts with "Active " and the call attempt gets
        // the busy toast.
        assertTrue(text(busy, R.id.activityTimeTv).startsWith("Active "));
        click(busy, R.id.videoChat_layout);
        assertEquals("The user is busy, please try again later", ShadowToast.getTextOfLatestToast());

        // A price of 0 makes the call request fail with the generic toast.
        account("100004").addProperty("chargeValues", 0);
        click(open(home, "100004", null), R.id.videoChat_layout);
        assertEquals("Request failed, please try again", ShadowToast.getTextOfLatestToast());

        // 100 a minute against the 60 of a new user: the prompt leads to the top-up screen
        account("100005").addProperty("chargeValues", 100);
        MemberInfoActivity dear = open(home, "100005", null);
        click(dear, R.id.videoChat_layout);
        // At 100 per minute against a balance of 60 nothing starts yet; only the dialog's positive
        // button leads to AccountActivity.
        assertNull(shadowOf(dear).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(AccountActivity.class.getName(), nextStarted(dear).getComponent().getClassName());

        MemberInfoActivity ayu = open(home, "100001", null);
        // While a chat room is marked active, the call first opens RoomDialogActivity to leave the
        // room.
        ChatRoomActivity.isActive = true;
        try {
            click(ayu, R.id.videoChat_layout);
        } finally {
            ChatRoomActivity.isActive = false;
        }
        RoomDialogActivity leave = Robolectric.buildActivity(RoomDialogActivity.class, nextStarted(ayu)).setup().get();
        // No call starts until the leave prompt is confirmed.
        assertNull(shadowOf(ayu).getNextStartedActivity());
        leave.findViewById(R.id.common_dialog_confirm_tv).performClick();
        calls(nextStarted(ayu));
        // With isActive reset, a second tap calls straight away with the same extras.
        click(ayu, R.id.videoChat_layout);
        calls(nextStarted(ayu));
    }

    @Test
    public void moreMenuReportsAndBlocksAndOnOwnProfileOpensMe() throws Exception {
        MainActivity home = home();
        MemberInfoActivity profile = open(home, "100004", null);
        click(profile, R.id.top_bar_rightImg);
        // sheetItem is 1-based: item 1 is the report entry, item 2 further down is the block
        // entry.
        sheetItem(1).performClick();
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking the first reason sends one report naming 100004.
        shadowOf(reasons.getListView()).performItemClick(0);
        waitFor(() -> server.messages.reports.size() == 1);
        assertEquals("100004", server.messages.reports.get(0).get("uid").getAsString());
        assertEquals("Report sent. Thank you.", ShadowToast.getTextOfLatestToast());

        click(profile, R.id.top_bar_rightImg);
        sheetItem(2).performClick();
        String me = PrefsManager.getInstance().getUserId();
        // The block is checked on the server's block list for the signed-in user.
        waitFor(() -> server.messages.blockedBy(me).contains("100004"));

        MemberInfoActivity own = open(home, me, null);
        click(own, R.id.top_bar_rightImg);
        // On one's own profile the top-right button opens no sheet; it starts MainActivity with
        // mine_message set.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent me2 = nextStarted(home);
        assertEquals(MainActivity.class.getName(), me2.getComponent().getClassName());
        assertTrue(me2.getBooleanExtra("mine_message", false));
    }

    static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class, signIn()).setup().get();
    }

    /** Opens a profile as the search list (and, with a room, a room's user card) opens it. */
    static MemberInfoActivity open(MainActivity home, String uid, ChatRoomModel room) {
        // intend_data carries the uid; the room extra is added only when a room is given, so a
        // null room leaves it absent.
        Intent intent = new Intent(home, MemberInfoActivity.class).putExtra("intend_data", uid);
        if (room != null) {
            intent.putExtra("com_framework_app_UI_2_UI_KEY_OBJECT", room);
        }
        MemberInfoActivity profile = Robolectric.buildActivity(MemberInfoActivity.class, intent).setup().get();
        // memeTv showing the uid marks that the profile data has arrived.
        waitFor(() -> uid.equals(text(profile, R.id.memeTv)));
        // the tabs and the ranking fill half a second after the profile
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return profile;
    }

    /**
     * Both call paths in the video test must yield this same intent: CallingChatActivity toward
     * 100001 with the two fixed extra values.
     */
    static void calls(Intent call) {
        assertEquals(CallingChatActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("100001", call.getStringExtra("remote_user"));
        assertEquals("AES-128-XTS", call.getStringExtra("tOK_edsx_Mode"));
        assertEquals("", call.getStringExtra("xdL_encr_key_"));
    }

    /**
     * Replaces leaderboardArrs with count entries whose portraits run from /media/fan0.png upward;
     * count 7 gives fan0 to fan6.
     */
    static void ranks(JsonObject user, int count) {
        JsonArray ranks = new JsonArray();
        for (int i = 0; i < count; i++) {
            JsonObject rank = new JsonObject();
            rank.addProperty("portrait", "/media/fan" + i + ".png");
            ranks.add(rank);
        }
        user.add("leaderboardArrs", ranks);
    }

    /** The follow texts among the last records of the conversation with uid. */
    static long followTexts(String uid) {
        // Only the last 9 records are scanned, which covers the short conversation of the follow
        // test.
        return ChatDatabase.getInstance().getLatestRecords(uid, 9).stream()
                .filter(record -> "I just followed you!".equals(record.getMessage())).count();
    }

    private static View sheetItem(int index) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        // index - 1 maps the 1-based menu item to a child position, so sheetItem(1) is child 0 of
        // lLayout_content.
        return ((ViewGroup) sheet.findViewById(R.id.lLayout_content)).getChildAt(index - 1);
    }

}
