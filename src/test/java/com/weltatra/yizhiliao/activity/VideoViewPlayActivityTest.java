/*
 * Checks the video player screen in three ways: opened from a hot-list broadcaster, opened from a
 * profile's video tab, and through its like, call, message, ranking and report controls. Shared
 * helpers from MemberInfoActivityTest set up ranks, the home screen and profiles. cache() uploads
 * a video and waits until the app's video proxy holds a local copy. The first test then expects
 * the player to use that file URL instead of the server one. Server-side state, the chat database
 * and toasts confirm each action's effect.
 */
package com.weltatra.yizhiliao.activity;

import static com.weltatra.yizhiliao.activity.MemberInfoActivityTest.calls;
import static com.weltatra.yizhiliao.activity.MemberInfoActivityTest.home;
import static com.weltatra.yizhiliao.activity.MemberInfoActivityTest.open;
import static com.weltatra.yizhiliao.activity.MemberInfoActivityTest.ranks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.ServerTest;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.data.local.ChatDatabase;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.fragments.VideoFragment;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.view.MyJzvdStd;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoViewPlayActivityTest extends ServerTest {

    @Test
    public void fromTheHotListPlaysTheFirstVideoThroughTheCacheWithTheBroadcastersBar() throws Exception {
        // Gives 100001 three ranking entries before the home screen loads; the child count of 4
        // below relies on them.
        ranks(account("100001"), 3);
        MainActivity home = home();
        // Caching must finish before the player is built, because the player asks the proxy for
        // its URL at that point.
        String cached = cache(server.origin() + "/media/100001/video1.mp4");
        VideoViewPlayActivity player = Robolectric.buildActivity(VideoViewPlayActivity.class,
                new Intent(home, VideoViewPlayActivity.class).putExtra("broadcaster", ayu())).setup().get();
        MyJzvdStd video = player.findViewById(R.id.videoView);
        // The data source is set after setup returns, so the test polls until it exists.
        waitFor(() -> video.jzDataSource != null);
        // The player must use the proxy's local file address, not the server URL.
        assertEquals(cached, video.jzDataSource.getCurrentUrl());
        assertEquals("Ayu", text(player, R.id.memberNameTv));
        assertEquals("30 diamonds/min", text(player, R.id.priceDescTv));
        assertEquals(View.VISIBLE, player.findViewById(R.id.view_online).getVisibility());
        // bound from the list, then again from the fetched profile: three avatars and the arrow
        assertEquals(4, ((ViewGroup) player.findViewById(R.id.view_ranking_list)).getChildCount());

        // the end shows the replay panel; replay starts the same video again
        video.onCompletion();
        assertEquals(View.VISIBLE, player.findViewById(R.id.play_finish).getVisibility());
        click(player, R.id.btn_replay);
        assertEquals(View.GONE, player.findViewById(R.id.play_finish).getVisibility());
        // Replay keeps the cached URL, so it does not fall back to the network address.
        assertEquals(cached, video.jzDataSource.getCurrentUrl());
        click(player, R.id.btn_close);
        assertTrue(player.isFinishing());
    }

    @Test
    public void theProfilesVideoTabPlaysTheVideoAndTheAvatarLeadsBack() {
        MainActivity home = home();
        MemberInfoActivity profile = open(home, "100001", null);
        RecyclerView grid = page(profile, VideoFragment.class).getView().findViewById(R.id.videoGrid);
        // Gives the grid a height so that it lays out its children; otherwise getChildAt(0) would
        // have no view to click.
        layOut(grid, 800);
        grid.getChildAt(0).performClick();
        Intent play = nextStarted(profile);
        String url = server.origin() + "/media/100001/video1.mp4";
        // Nothing was cached in this test, so the tab passes, and the player plays, the plain
        // server URL.
        assertEquals(url, play.getStringExtra("intend_data"));
        VideoViewPlayActivity player = Robolectric.buildActivity(VideoViewPlayActivity.class, play).setup().get();
        assertEquals(url, ((MyJzvdStd) player.findViewById(R.id.videoView)).jzDataSource.getCurrentUrl());

        // the avatar opens the profile with the broadcaster; that profile loads only the media
        click(player, R.id.avatarImg);
        assertTrue(player.isFinishing());
        Intent back = nextStarted(player);
        assertEquals("100001", back.getStringExtra("intend_data"));
        // Renames the account on the server only after the profile intent is built. If the new
        // profile still shows "Ayu", it took the name from the broadcaster it was given and did
        // not fetch the account again.
        account("100001").addProperty("nickname", "Renamed");
        MemberInfoActivity again = Robolectric.buildActivity(MemberInfoActivity.class, back).setup().get();
        waitFor(() -> "Ayu".equals(text(again, R.id.txt_nickname)));
    }

    @Test
    public void likeCallMessageRankingAndReport() {
        MainActivity home = home();
        VideoViewPlayActivity player = Robolectric.buildActivity(VideoViewPlayActivity.class,
                new Intent(home, VideoViewPlayActivity.class).putExtra("broadcaster", ayu())).setup().get();
        waitFor(() -> ((MyJzvdStd) player.findViewById(R.id.videoView)).jzDataSource != null);

        click(player, R.id.img_like);
        // The like is sent to the server, which raises likeCount to 13, and the label then shows
        // the same value.
        waitFor(() -> "13".equals(text(player, R.id.txt_like)));
        assertEquals(13, account("100001").get("likeCount").getAsInt());
        assertTrue(ChatDatabase.getInstance().getLatestRecords("100001", 9).stream().anyMatch(record ->
                record.getChatType() == ChatRecord.TYPE_TIPS && "I just followed you!".equals(record.getMessage())));
        // A second like straight after the first is refused locally with a rate-limit toast.
        click(player, R.id.img_like);
        assertEquals("Too frequent, please try again later", ShadowToast.getTextOfLatestToast());

        click(player, R.id.btn_call);
        // calls() from MemberInfoActivityTest checks the intent that the call button started.
        calls(nextStarted(player));
        click(player, R.id.message_layout);
        Intent chat = nextStarted(player);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Ayu", chat.getStringExtra("nickname"));
        click(player, R.id.view_ranking_list);
        assertEquals(RankActivity.class.getName(), nextStarted(player).getComponent().getClassName());

        click(player, R.id.btn_report);
        // Picks the second reason in the report list. The server then records one report for uid
        // 100001, and no screen is opened.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        waitFor(() -> server.messages.reports.size() == 1);
        assertEquals("100001", server.messages.reports.get(0).get("uid").getAsString());
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    /** Ayu as the hot list hands her over. */
    private static Broadcaster ayu() {
        // Builds the Broadcaster from the server's own account JSON through JsonUtils, so the
        // player gets the same fields the list would give it.
        return JsonUtils.fromJson(account("100001").toString(), Broadcaster.class);
    }

    /** Puts a video on the server and lets the video cache keep a copy; returns the address it plays from. */
    private static String cache(String url) throws Exception {
        // Uploads four bytes as the video with PUT; the server must answer 200 before the proxy is
        // asked to preload that URL.
        HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(new byte[]{0, 0, 0, 24});
        }
        assertEquals(200, put.getResponseCode());
        MyApplication.getProxy(RuntimeEnvironment.getApplication()).preload(url);
        // The proxy URL starts with "file:" only once the download is stored locally. Until then
        // it is the network form, so this wait ends when caching is done.
        waitFor(() -> MyApplication.getProxy(RuntimeEnvironment.getApplication()).getProxyUrl(url).startsWith("file:"));
        return MyApplication.getProxy(RuntimeEnvironment.getApplication()).getProxyUrl(url);
    }
}
