/*
 * Drives the chat screen end to end under Robolectric, using the server and IM setup inherited
 * from ImTest. Each test signs in, connects a peer whose received messages collect in a live list,
 * opens a ChatActivity and then acts only through its views. It then checks what the peer received
 * and what the server records, the ChatDatabase and PrefsManager singletons and the MyApplication
 * user info now hold, polling with waitFor wherever the work is asynchronous. The private helpers
 * below share one rule: rows forces a layout pass before any child view is read, and last,
 * lastText and tapVideo all build on it.
 */
package com.weltatra.yizhiliao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.live.heyoar.R;
import com.photoview.ImagePagerActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.chat.ImTest;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.data.local.ChatDatabase;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.rongcloud.ui.message.GiftMessage;
import com.weltatra.yizhiliao.rongcloud.ui.message.TipsMessage;
import com.weltatra.yizhiliao.rongcloud.ui.message.VideoMessage;
import com.weltatra.yizhiliao.utils.BlockManager;
import com.weltatra.yizhiliao.utils.PrefsManager;

import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends ImTest {

    @Test
    public void historyPagesTextGoesOutWithItsReceiptAndRepliesArrive() {
        home();
        List<Message> ayu = connect("100001");
        for (int i = 0; i < 12; i++) {
            send("100001", "Ayu", text("earlier " + i));
        }
        // Waits until all twelve are stored, so the chat's first load reads them from the database
        // rather than racing live delivery.
        waitFor(() -> ChatDatabase.getInstance().getUnreadCount("100001") == 12);
        ChatActivity chat = openChat("100001");
        // The title fills in asynchronously; waiting for it gives the screen time to finish
        // loading before the rows are counted.
        waitFor(() -> "Ayu".equals(text(chat, R.id.txt_nickname)));
        assertEquals(10, rows(chat).getAdapter().getItemCount());
        // Scrolling to the first row and laying out again puts the list at its top, which is where
        // the pull-down gesture should start.
        rows(chat).scrollToPosition(0);
        rows(chat);
        pullDown(chat.findViewById(R.id.swipyRefreshLayout));
        assertEquals(12, rows(chat).getAdapter().getItemCount());

        say(chat, "hi Ayu");
        // The peer's list grows as messages reach it, so its size counts the deliveries.
        waitFor(() -> ayu.size() == 1);
        assertEquals("hi Ayu", ((TextMessage) ayu.get(0).getContent()).getContent());
        // The sending spinner hides once the send completes, and the resend icon staying hidden
        // shows the send did not fail.
        waitFor(() -> last(chat).findViewById(R.id.progress_sending).getVisibility() == View.GONE);
        assertEquals(View.GONE, last(chat).findViewById(R.id.img_resend).getVisibility());
        // The sent-message counter is stored per user under a key built from "send_msg_count" and
        // the user id.
        assertEquals(1, PrefsManager.getInstance().getInt("send_msg_count" + me()));

        // The quick-reply panel's first row sends the first entry of the quick_replay_user array
        // as an ordinary text message.
        click(chat, R.id.tv_quick);
        rows(chat.findViewById(R.id.rv_chat_quick_reply)).getChildAt(0).performClick();
        waitFor(() -> ayu.size() == 2);
        assertEquals(chat.getResources().getStringArray(R.array.quick_replay_user)[0],
                ((TextMessage) ayu.get(1).getContent()).getContent());

        send("100001", "Ayu", text("nice to meet you"));
        waitFor(() -> "nice to meet you".equals(lastText(chat)));
        // A reply that arrives while the chat is open is shown at once, and the unread count stays
        // at 0.
        assertEquals(0, ChatDatabase.getInstance().getUnreadCount("100001"));

        // The avatar opens the peer's profile, and the peer id travels in the intend_data extra.
        click(chat, R.id.img_user);
        Intent profile = nextStarted(chat);
        assertEquals(MemberInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("100001", profile.getStringExtra("intend_data"));
    }

    @Test
    public void freeMessagesRunOutIntoTheVipOfferWhileOfficialAndAssistantChatsStayOpen() {
        home();
        List<Message> ayu = connect("100001");
        ChatActivity chat = openChat("100001");
        for (int i = 0; i <= 5; i++) {
            say(chat, "message " + i);
        }
        AlertDialog offer = alert(chat.getString(R.string.unlock_more_features));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(AccountVipActivity.class.getName(), nextStarted(chat).getComponent().getClassName());
        waitFor(() -> ayu.size() == 5);
        assertEquals(5, PrefsManager.getInstance().getInt("send_msg_count" + me()));

        // Chat 10000 is titled as the assistant and its gift button is disabled. Sending there
        // leaves the free-message counter at 5, and tapping the avatar starts no activity.
        List<Message> helper = connect("10000");
        ChatActivity assistant = openChat("10000");
        assertEquals(chat.getString(R.string.assistant), text(assistant, R.id.txt_nickname));
        assertFalse(assistant.findViewById(R.id.giftBtn).isEnabled());
        say(assistant, "help");
        waitFor(() -> helper.size() == 1);
        assertEquals(5, PrefsManager.getInstance().getInt("send_msg_count" + me()));
        click(assistant, R.id.img_user);
        assertNull(shadowOf(assistant).getNextStartedActivity());

        // A system message with contentType 11 is stored under chat 9999. Opening that chat shows
        // the official title, hides the input bar and displays the text as its last row.
        system("{\"contentType\":11,\"content\":\"Welcome\"}", null);
        waitFor(() -> ChatDatabase.getInstance().getUnreadCount("9999") == 1);
        ChatActivity official = openChat("9999");
        assertEquals(chat.getString(R.string.official_message), text(official, R.id.txt_nickname));
        assertEquals(View.GONE, official.findViewById(R.id.bottomLayout).getVisibility());
        assertEquals("Welcome", lastText(official));
    }

    @Test
    public void photosFromCameraAndGalleryAreUploadedSentAndShownInThePager() throws Exception {
        // Signs in with VIP and 60 diamonds before any photo is sent.
        vip(60);
        List<Message> ayu = connect("100001");
        ChatActivity chat = openChat("100001");
        // as on a device, Pictures is inside the external storage
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // Reports a camera to the shadow package manager before the camera choice is tapped.
        shadowOf(chat.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        click(chat, R.id.sendImgBtn);
        tap(ShadowDialog.getLatestDialog(), chat.getString(R.string.camera));
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The camera intent names its output Uri. The test writes a PNG into Pictures under that
        // Uri's last path segment, standing in for the camera app, and then returns RESULT_OK with
        // no data, because the photo is already at the output location.
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), shot.getLastPathSegment()))) {
            photo(out);
        }
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> ayu.size() == 1);

        click(chat, R.id.sendImgBtn);
        tap(ShadowDialog.getLatestDialog(), chat.getString(R.string.Gallery));
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The gallery route uses ACTION_PICK, and its result carries a file Uri in the intent
        // data.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(chat.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            photo(out);
        }
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> ayu.size() == 2);
        String url = ((ImageMessage) ayu.get(1).getContent()).getRemoteUri().toString();
        assertTrue(url, url.startsWith(server.origin() + "/uploads/" + me() + "/media/"));
        assertNotNull(server.file(url.substring(server.origin().length() + 1)));
        assertEquals(url, ChatDatabase.getInstance().getLatestRecords("100001", 1).get(0).getMessage());

        ImageMessage hers = ImageMessage.obtain(Uri.parse(server.origin() + "/media/100001/photo1.png"),
                Uri.parse(server.origin() + "/media/100001/photo1.png"));
        hers.setExtra("1700000000001");
        send("100001", "Ayu", hers);
        // There are three bubbles now: the two sent photos and the one received.
        waitFor(() -> rows(chat).getChildCount() == 3);
        last(chat).findViewById(R.id.layout_bubble).performClick();
        Intent pager = nextStarted(chat);
        // Tapping the newest image opens the pager with all three image URLs and the zero-based
        // index 2. The pager's indicator then reads 3/3, that is, index plus one over the count.
        assertEquals(3, pager.getStringArrayExtra("image_urls").length);
        assertEquals(2, pager.getIntExtra("image_index", -1));
        Activity images = Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get();
        assertEquals("3/3", ((TextView) images.findViewById(R.id.indicatorTv)).getText().toString());
    }

    @Test
    public void ownVideoIsSentAndALockedOneIsBoughtBeforeItPlays() throws Exception {
        // Only 3 diamonds, which is too few for the 20-diamond video further down.
        vip(3);
        String mine = "uploads/" + me() + "/mine.mp4";
        put("/" + mine, "video");
        put("/uploads/cover.png", "cover");
        // A one-element array lets the anonymous callback set a flag that the waitFor lambda can
        // read, since lambdas may only capture effectively final locals.
        boolean[] uploaded = {false};
        ApiClient.getInstance().uploadMedia("video", "uploads/cover.png", mine, "mine.mp4",
                new HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        uploaded[0] = true;
                    }
                });
        waitFor(() -> uploaded[0]);
        // The review is approved so the uploaded video becomes listed for selection.
        server.media.approveReviews();
        List<Message> ayu = connect("100001");
        ChatActivity chat = openChat("100001");
        click(chat, R.id.sendVideoBtn);
        ShadowActivity.IntentForResult select = shadowOf(chat).getNextStartedActivityForResult();
        // The video button starts SelectVideoActivity for result with request code 901. That
        // screen is then built from the same intent, and its result is fed back to the chat as the
        // system would.
        assertEquals(901, select.requestCode);
        assertEquals(SelectVideoActivity.class.getName(), nextStarted(chat).getComponent().getClassName());
        SelectVideoActivity videos = Robolectric.buildActivity(SelectVideoActivity.class, select.intent).setup().get();
        waitFor(() -> rows(videos.findViewById(R.id.videoGrid)).getChildCount() == 1);
        rows(videos.findViewById(R.id.videoGrid)).getChildAt(0).performClick();
        shadowOf(chat).receiveResult(select.intent, shadowOf(videos).getResultCode(), shadowOf(videos).getResultIntent());
        waitFor(() -> ayu.size() == 1);
        // The peer receives a VideoMessage whose link is the server origin, a slash, and the
        // uploaded path.
        assertEquals(server.origin() + "/" + mine, ((VideoMessage) ayu.get(0).getContent()).getLink());

        // Locks the peer's first video on the server at 20 diamonds, so the server's view of the
        // video matches the locked message sent next.
        JsonObject locked = account("100001").getAsJsonArray("videos").get(0).getAsJsonObject();
        locked.addProperty("locked", true);
        locked.addProperty("diamonds", 20);
        String hers = server.origin() + "/media/100001/video1.mp4";
        VideoMessage video = new VideoMessage();
        video.setLink(hers);
        video.setVideoId(2);
        video.setLocked(1);
        video.setLockedDiamonds(20);
        video.setSendTime("1700000000002");
        send("100001", "Ayu", video);
        waitFor(() -> rows(chat).getChildCount() == 2);
        // 3 diamonds: asked to unlock, then sent to top up
        tapVideo(chat);
        assertEquals(AccountActivity.class.getName(), nextStarted(chat).getComponent().getClassName());
        // topped up, the server's notice refreshes the balance; the video is bought, then plays
        account(me()).addProperty("deposit", 60);
        // A system message with contentType 10 makes the app reload the profile, and waitFor
        // confirms the new balance of 60 has been read.
        system("{\"contentType\":10,\"content\":\"Balance changed\"}", null);
        waitFor(() -> MyApplication.getUserInfo().getDeposit() == 60);
        tapVideo(chat);
        Intent play = nextStarted(chat);
        assertEquals(hers, play.getStringExtra("intend_data"));
        // Unlocking charges 20 diamonds, so the balance goes from 60 to 40, and the peer's income
        // on the server is checked as well.
        assertEquals(40, account(me()).get("deposit").getAsInt());
        assertEquals(1220, account("100001").get("income").getAsInt());
        waitFor(() -> ayu.size() == 2);
        // Once the video is bought, the peer receives a TipsMessage with the telah_menbuka text.
        assertEquals(chat.getString(R.string.telah_menbuka), ((TipsMessage) ayu.get(1).getContent()).getContent());
        // Tapping the newest bubble afterwards starts the player for the same link.
        last(chat).findViewById(R.id.layout_bubble).performClick();
        assertEquals(hers, nextStarted(chat).getStringExtra("intend_data"));
        VideoViewPlayActivity player = Robolectric.buildActivity(VideoViewPlayActivity.class, play).setup().get();
        // Setting up the player activity from the intent gives its video view a data source.
        assertNotNull(player.videoView.jzDataSource);
    }

    /**
     * Taps the second row, which is the received video because row 0 is the user's own. It waits
     * for the unlock dialog and confirms it, and what happens next depends on the balance.
     */
    private void tapVideo(ChatActivity chat) {
        rows(chat).getChildAt(1).findViewById(R.id.layout_bubble).performClick();
        waitFor(() -> alert(chat.getString(R.string.unlock_text)) != null);
        alert(chat.getString(R.string.unlock_text)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aGiftIsChargedAndSentAndAReceivedOneIsShown() {
        // The home sign-in leaves 60 diamonds, which the gift panel shows as its balance.
        home();
        List<Message> ayu = connect("100001");
        ChatActivity chat = openChat("100001");
        click(chat, R.id.giftBtn);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.giftbottomLayout).getVisibility());
        assertEquals("60", text(chat, R.id.banlanceTv));
        ViewPager pages = chat.findViewById(R.id.toolbox_pagers_face);
        waitFor(() -> pages.getAdapter() != null && pages.getChildCount() == 1);
        GridView gifts = (GridView) pages.getChildAt(0);
        // The first gift has id 1 and takes 10 diamonds, so 60 becomes 50 on both the server and
        // the balance label, and a thank-you toast appears.
        gifts.performItemClick(null, 0, gifts.getAdapter().getItemId(0));
        waitFor(() -> ayu.size() == 1);
        assertEquals(1, ((GiftMessage) ayu.get(0).getContent()).getGiftId());
        assertEquals(50, account(me()).get("deposit").getAsInt());
        assertEquals("50", text(chat, R.id.banlanceTv));
        assertEquals(chat.getString(R.string.thanks_gift), ShadowToast.getTextOfLatestToast());
        // the Crown costs 200: the server refuses, the user is offered diamonds
        gifts.performItemClick(null, 2, gifts.getAdapter().getItemId(2));
        // The refused purchase leaves the server balance unchanged at 50 and opens the
        // buy-diamonds dialog.
        waitFor(() -> alert(chat.getString(R.string.dialog_buy_diamond)) != null);
        assertEquals(50, account(me()).get("deposit").getAsInt());

        GiftMessage heart = new GiftMessage(1, 2, server.origin() + "/media/gifts/heart.png", "Heart", "50");
        heart.setContent("Heart");
        send("100001", "Ayu", heart);
        // A received gift is shown as the recv_gift_message text formatted with the gift name.
        String shown = chat.getString(R.string.recv_gift_message, "Heart");
        waitFor(() -> shown.equals(lastText(chat)));
        // Robolectric keeps every broadcast the app sent, so the gift broadcast is found by its
        // action among them.
        Intent broadcast = shadowOf(chat.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> "gift_broadcast".equals(intent.getAction())).findFirst().get();
        assertEquals("2", broadcast.getStringExtra("intend_data"));
    }

    @Test
    public void theMoreMenuReportsAndBlocksAndABlockedUsersMessagesAreDropped() {
        home();
        connect("100002");
        ChatActivity chat = openChat("100002");
        // The more menu's report entry opens a list of reasons, and item 1 is chosen.
        click(chat, R.id.top_bar_rightImg);
        tap(ShadowDialog.getLatestDialog(), chat.getString(R.string.report));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        waitFor(() -> chat.getString(R.string.retport_succ).equals(ShadowToast.getTextOfLatestToast()));
        // The server stores the reported uid together with the text of reason 1 from the report
        // array.
        JsonObject report = server.messages.reports.get(0);
        assertEquals("100002", report.get("uid").getAsString());
        assertEquals(chat.getResources().getStringArray(R.array.report)[1], report.get("reason").getAsString());

        click(chat, R.id.top_bar_rightImg);
        tap(ShadowDialog.getLatestDialog(), chat.getString(R.string.blacklist));
        // Blocking is recorded both in BlockManager and on the server.
        waitFor(() -> BlockManager.getInstance().isBlocked("100002"));
        assertTrue(server.messages.blockedBy(me()).contains("100002"));
        send("100002", "Layla", text("are you there?"));
        // Ayu's message acts as a marker. Waiting until it is stored gives Layla's earlier message
        // time to arrive, so an empty history for 100002 means it was dropped rather than still on
        // its way.
        connect("100001");
        send("100001", "Ayu", text("hello"));
        waitFor(() -> ChatDatabase.getInstance().getLatestRecords("100001", 10).size() == 1);
        assertEquals(0, ChatDatabase.getInstance().getLatestRecords("100002", 10).size());
    }

    private static void photo(OutputStream out) {
        // Writes a 64 by 48 solid red PNG; PNG is lossless, so the quality argument of 100 has no
        // effect.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }

    /** Signs in a user who has VIP (isValid 1 at the server), as after buying it, and these diamonds. */
    private void vip(int deposit) {
        Intent main = signIn();
        // The account is changed before the home screen loads, so the profile that screen fetches
        // already carries VIP and the chosen balance.
        account(me()).addProperty("isValid", 1);
        account(me()).addProperty("deposit", deposit);
        home(main);
        // Holds the test until the app's cached user info has picked up the VIP flag.
        waitFor(() -> MyApplication.getUserInfo().getIsValid() == 1);
    }

    private static void say(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        click(chat, R.id.sendBtn);
    }

    private static RecyclerView rows(ChatActivity chat) {
        return rows(chat.findViewById(R.id.swipe_target));
    }

    private static RecyclerView rows(View view) {
        // Lays the view out at a height of 4000 before returning it, so the RecyclerView's child
        // views match its adapter and its child counts are current.
        layOut(view, 4000);
        return (RecyclerView) view;
    }

    private static View last(ChatActivity chat) {
        RecyclerView rows = rows(chat);
        // On an empty list the index is -1, and getChildAt returns null for an index out of range;
        // lastText relies on that null.
        return rows.getChildAt(rows.getChildCount() - 1);
    }

    /** The text of the last message shown, or "" before any. */
    private static String lastText(ChatActivity chat) {
        View last = last(chat);
        return last == null ? "" : ((TextView) last.findViewById(R.id.txt_content)).getText().toString();
    }

    /** Pulls the list down from its top, as for older messages. */
    private static void pullDown(View layout) {
        // Every event shares one timestamp. The finger goes down at y 10, moves to 100 and then to
        // 2000, and lifts there, a travel of 1990 px. Idling the main looper then runs whatever
        // load the gesture posted.
        long now = SystemClock.uptimeMillis();
        layout.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        layout.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 100, 0));
        layout.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 2000, 0));
        layout.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 2000, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
