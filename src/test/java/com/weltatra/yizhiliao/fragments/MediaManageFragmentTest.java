/*
 * Robolectric tests for the video management page: recording or picking a clip, uploading it with
 * a cover, the per-video menu, and making sure chat traffic is not mistaken for upload events.
 * Each test starts from me(...) in MeTest and drives the page through clicks and sheet choices. It
 * feeds activity results back with answer. It then checks both the on-screen grid and the
 * server-side account JSON. Uploads finish off the main thread, so results are polled with waitFor
 * instead of being asserted at once.
 */
package com.weltatra.yizhiliao.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.live.heyoar.R;
import com.weltatra.chatroom.rongcloud.ui.message.RoomMessage;
import com.weltatra.yizhiliao.activity.MainActivity;
import com.weltatra.yizhiliao.activity.VideoViewPlayActivity;
import com.weltatra.yizhiliao.chat.RongChatManager;
import com.weltatra.yizhiliao.utils.PrefsManager;
import com.weltatra.yizhiliao.utils.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import io.rong.imlib.RongHub;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Registering VideoFrames here sends every ThumbnailUtils.createVideoThumbnail call in these tests
 * through it instead of the platform decoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaManageFragmentTest.VideoFrames.class)
public class MediaManageFragmentTest extends MeTest {

    /** The device's video decoder: a video file's frame is a small picture. */
    @Implements(ThumbnailUtils.class)
    public static class VideoFrames {
        @Implementation
        protected static Bitmap createVideoThumbnail(String path, int kind) {
            // Any existing file yields an 8×8 bitmap, so the zero-filled clip written in the first
            // test still gets a cover. A missing path yields null, as with the nonexistent pick in
            // the second test.
            return new File(path).isFile() ? Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888) : null;
        }
    }

    @Test
    public void videoRecordedBeforeTheListLoadedIsUploadedAndListedOnceReviewed() throws Exception {
        // No tab() call or wait for the adapter comes first, so the recorded clip arrives while
        // the list may still be loading.
        MainActivity home = me(true);
        View videos = page(home, MediaManageFragment.class).getView();
        RecyclerView grid = videos.findViewById(R.id.gridview);
        videos.findViewById(R.id.btn_upload).performClick();
        // Sheet entry 0 leads to a camera capture intent, as the next assertion checks.
        sheet(0);
        Intent record = nextStarted(home);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.getAction());
        // the camera app writes the clip where it was asked to
        try (FileOutputStream out = new FileOutputStream(new File(StorageUtil.videoDir, "mine.mp4"))) {
            // 5000 zero bytes; the same length is checked on the server at the end, which shows
            // the whole file was sent.
            out.write(new byte[5000]);
        }
        // The result carries no data URI, so the fragment has to find the clip at the location it
        // chose itself.
        answer(home, record, Activity.RESULT_OK, new Intent());
        // The pending row appears at once, before the upload has completed.
        assertEquals(1, grid.getAdapter().getItemCount());
        waitFor(() -> "Your upload is under review".equals(String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        reviewed();
        waitFor(() -> account().getAsJsonArray("videos").size() == 1
                && grid.getAdapter().getItemCount() == 1 && cell(grid, 0).findViewById(R.id.txt_progress).getVisibility() == View.GONE);
        JsonObject video = account().getAsJsonArray("videos").get(0).getAsJsonObject();
        // Stored URLs are origin + "/" + key, so dropping origin length + 1 characters leaves the
        // key under which the server kept the file.
        String key = video.get("url").getAsString().substring(server.origin().length() + 1);
        assertEquals(5000, server.file(key).length);
        assertTrue(server.file(video.get("cover").getAsString().substring(server.origin().length() + 1)).length > 0);
    }

    @Test
    public void anEmptyPickAFailedCompressionAndARefusedUploadKeyLeaveNoPendingRow() throws Exception {
        MainActivity home = me(true);
        View videos = page(home, MediaManageFragment.class).getView();
        // Unlike the first test, the tab is opened and the adapter awaited first, so each failure
        // is checked against a loaded, empty grid.
        tab(home, 0);
        RecyclerView grid = videos.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null);

        // A pick with no data URI must add no row.
        upload(home, videos, null);
        assertEquals(0, grid.getAdapter().getItemCount());

        // A file URI to a missing path; the shadow gives no thumbnail for it, and the upload ends
        // in the failure toast.
        upload(home, videos, Uri.fromFile(new File("/nowhere/clip.mp4")));
        waitFor(() -> "Video upload failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, grid.getAdapter().getItemCount());

        // With the stored apikey removed, even a real 100-byte file fails with the network-error
        // toast and adds no row.
        PrefsManager.getInstance().remove("apikey");
        upload(home, videos, file("clip.mp4", new byte[100]));
        waitFor(() -> "Network error, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, grid.getAdapter().getItemCount());
        // Counting shown dialogs around a fresh click shows that the upload button still opens its
        // sheet after three failures, so no failure left the page stuck.
        int dialogs = ShadowDialog.getShownDialogs().size();
        videos.findViewById(R.id.btn_upload).performClick();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void videoMenuLocksUnlocksSetsTheCoverDeletesAndPlays() {
        MainActivity home = me(true);
        // The two seeded videos differ: uid 50 has a cover, uid 51 has none. The array object
        // itself is added to the account, so reads of seeded see the server-side changes.
        JsonArray seeded = JsonParser.parseString("[{\"uid\":50,\"type\":\"video\",\"url\":\"/media/a.mp4\",\"cover\":\"/media/a.png\","
                + "\"locked\":false,\"diamonds\":0},{\"uid\":51,\"type\":\"video\",\"url\":\"/media/b.mp4\",\"locked\":false,\"diamonds\":0}]")
                .getAsJsonArray();
        account().add("videos", seeded);
        tab(home, 0);
        RecyclerView grid = page(home, MediaManageFragment.class).getView().findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);

        // Menu entry 0 toggles the lock, so two rounds first lock and then unlock the first video,
        // each checked on the server and on the lock icon.
        cell(grid, 0).performClick();
        sheet(0);
        waitFor(() -> seeded.get(0).getAsJsonObject().get("locked").getAsBoolean()
                && cell(grid, 0).findViewById(R.id.img_lock).getVisibility() == View.VISIBLE);
        cell(grid, 0).performClick();
        sheet(0);
        waitFor(() -> !seeded.get(0).getAsJsonObject().get("locked").getAsBoolean()
                && cell(grid, 0).findViewById(R.id.img_lock).getVisibility() == View.GONE);
        // Entry 1 on the second video makes it the cover: only it becomes selected and shows the
        // cover label.
        cell(grid, 1).performClick();
        sheet(1);
        waitFor(() -> cell(grid, 1).findViewById(R.id.txt_cover).getVisibility() == View.VISIBLE);
        assertTrue(seeded.get(1).getAsJsonObject().get("selected").getAsBoolean());
        assertFalse(seeded.get(0).getAsJsonObject().get("selected").getAsBoolean());
        // Entry 2 deletes the first video. Afterwards cell 0 is the former second video, which the
        // long click below plays.
        cell(grid, 0).performClick();
        sheet(2);
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals(1, seeded.size());

        cell(grid, 0).performLongClick();
        Intent play = nextStarted(home);
        assertEquals(VideoViewPlayActivity.class.getName(), play.getComponent().getClassName());
        // The played URL is the account's relative url with the server origin in front.
        assertEquals(server.origin() + "/media/b.mp4", play.getStringExtra("intend_data"));
    }

    @Test
    public void chatRoomMessagesAndTheOwnEchoAreNotTakenForUploadEvents() {
        // A second client, "guest", posts into a room the user also joins, and the user sends a
        // message of its own; neither may produce the upload-failure toast.
        me(true);
        waitFor(() -> RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        Set<Integer> seen = new HashSet<>();
        // The probe records the what code of every message the chat manager hands to its handlers,
        // so the test knows when dispatch has happened.
        Handler probe = new Handler(Looper.getMainLooper(), msg -> seen.add(msg.what));
        RongChatManager.addHandler(probe);
        try {
            RongHub.connect("guest", (message, left) -> false);
            RongHub.joinRoom("guest", "room1");
            RongChatManager.joinRoom("room1", -1, new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
            });
            // Runs pending main-looper work so the join has been processed before any message is
            // sent.
            shadowOf(Looper.getMainLooper()).idle();
            RoomMessage text = new RoomMessage("1", "hello");
            text.setUserInfo(new UserInfo("id-id100001", "Ayu", Uri.parse("http://x/a.png")));
            RongHub.send("guest", Conversation.ConversationType.CHATROOM, "room1", text);
            RongChatManager.sendMessage(new RoomMessage("1", "hi"));
            // The wait ends once codes 4 and 1 have both been seen. The idle after it lets any
            // toast they cause be shown before the check.
            waitFor(() -> seen.contains(4) && seen.contains(1));
            shadowOf(Looper.getMainLooper()).idle();
            assertNotEquals("Video upload failed", ShadowToast.getTextOfLatestToast());
        } finally {
            // addHandler is a static registration, so the probe is removed even when an assertion
            // fails, which keeps it out of later tests.
            RongChatManager.removeHandler(probe);
        }
    }

    /** Taps upload, picks from the gallery, and hands back the picked file (none for null). */
    private static void upload(MainActivity home, View videos, Uri picked) {
        videos.findViewById(R.id.btn_upload).performClick();
        // Sheet entry 1 leads to a content pick, checked next.
        sheet(1);
        Intent pick = nextStarted(home);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A null pick becomes a result intent with no data rather than a null intent.
        answer(home, pick, Activity.RESULT_OK, picked == null ? new Intent() : new Intent().setData(picked));
    }

}
