/*
 * Tests the home screen's tabs against the test server. The Online, Hot and Following lists load
 * from the server, and the tests check the top-three header, paging by pull, reloading on a tab
 * switch and what their taps start. A host signed in gets a Fans tab in place of Following, loaded
 * in pages of 200. The tests drive the UI through Robolectric: selecting tabs, idling the main
 * looper, laying out recycler views so that rows exist, and faking finger pulls. They also change
 * the server's accounts to shape what the next load returns.
 */
package com.weltatra.yizhiliao.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.android.material.tabs.TabLayout;
import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.ServerTest;
import com.weltatra.yizhiliao.activity.AccountActivity;
import com.weltatra.yizhiliao.activity.FindActivity;
import com.weltatra.yizhiliao.activity.ChatActivity;
import com.weltatra.yizhiliao.activity.MainActivity;
import com.weltatra.yizhiliao.activity.MemberInfoActivity;
import com.weltatra.yizhiliao.activity.VideoViewPlayActivity;
import com.weltatra.yizhiliao.activity.video.CallingChatActivity;
import com.weltatra.yizhiliao.data.cache.BroadcasterCache;
import com.weltatra.yizhiliao.dialog.FollowGuideDialog;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.utils.PrefsManager;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IndexFrgTest extends ServerTest {

    @Test
    public void homeTabHoldsThreeListsAndOpensRechargeAndRooms() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, signIn()).setup().get();
        TabLayout tabs = home.findViewById(R.id.tablayout);
        // A user who is not a host sees Following as the third tab.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Online now", tabs.getTabAt(0).getText().toString());
        assertEquals("Hot", tabs.getTabAt(1).getText().toString());
        assertEquals("Following", tabs.getTabAt(2).getText().toString());

        View index = page(home, IndexFrg.class).getView();
        assertEquals(View.VISIBLE, index.findViewById(R.id.iv_first_account).getVisibility());
        // a ButterKnife view takes the next click only once the main looper has run
        index.findViewById(R.id.btn_first_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AccountActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        index.findViewById(R.id.messageLayout).performClick();
        assertEquals(FindActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        // Nothing beyond the two expected screens was started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void hotListShowsTopThreeThenRowsAndOpensTheBroadcaster() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, signIn()).setup().get();
        tab(home, 1);
        View hot = page(home, HotAnchorFragment.class).getView();
        // The first three broadcasters of the loaded list fill the header and the remaining ones
        // go to the rows, which the next assertion expects to be two.
        waitFor(() -> "Ayu".equals(text(hot, R.id.tv_first_nickname)));
        assertEquals("Nadia", text(hot, R.id.tv_second_nickname));
        assertEquals("Layla", text(hot, R.id.tv_three_nickname));
        RecyclerView rows = hot.findViewById(R.id.swipe_target);
        assertEquals(2, rows.getAdapter().getItemCount());

        // The follow guide appears once the hot list has loaded. Its follow button is expected to
        // raise 100001's like count at the server to 13 and to fill the cache with 100005.
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof FollowGuideDialog);
        guide.findViewById(R.id.btn_follow).performClick();
        waitFor(() -> account("100001").get("likeCount").getAsInt() == 13);
        waitFor(() -> BroadcasterCache.getInstance().get("100005") != null);

        // A RecyclerView creates no child views until laid out, so getChildAt(0) would be null
        // without this.
        layOut(rows, 1600);
        rows.getChildAt(0).performClick();
        Intent video = nextStarted(home);
        assertEquals(VideoViewPlayActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("Sari", ((Broadcaster) video.getSerializableExtra("broadcaster")).getNickname());
    }

    @Test
    public void pullsAndTabSwitchesReloadOnceAndAShorterListEmptiesTheHeader() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, signIn()).setup().get();
        tab(home, 1);
        View hot = page(home, HotAnchorFragment.class).getView();
        waitFor(() -> "Nadia".equals(text(hot, R.id.tv_second_nickname)));
        pull(hot.findViewById(R.id.swipyRefreshLayout), false);
        // Giving these three accounts auth 1 changes what the next hot-list load returns. The tab
        // switch that follows must not show that change yet.
        for (String uid : new String[]{"100003", "100004", "100005"}) {
            account(uid).addProperty("auth", 1);
        }
        // within two minutes a tab switch shows the stored list
        tab(home, 0);
        tab(home, 1);
        assertEquals("Nadia", text(hot, R.id.tv_second_nickname));

        // two minutes later it loads the list again
        PrefsManager.getInstance().putLong("index_time_hot", System.currentTimeMillis() - 121 * 1000);
        tab(home, 0);
        tab(home, 1);
        waitFor(() -> "Layla".equals(text(hot, R.id.tv_second_nickname)));
        // The shorter list fills only two header slots, leaving the third name empty and no rows.
        // Tapping the empty third slot starts nothing.
        assertEquals("", text(hot, R.id.tv_three_nickname));
        assertEquals(0, ((RecyclerView) hot.findViewById(R.id.swipe_target)).getAdapter().getItemCount());
        hot.findViewById(R.id.iv_three_bg).performClick();
        assertNull(shadowOf(home).peekNextStartedActivity());

        // Restoring 100004 to auth 2 and pulling down reloads the list, bringing Nadia back as
        // second.
        account("100004").addProperty("auth", 2);
        pull(hot.findViewById(R.id.swipyRefreshLayout), true);
        waitFor(() -> "Nadia".equals(text(hot, R.id.tv_second_nickname)));
    }

    @Test
    public void followTabListsTheFollowedAndOpensTheirProfile() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, signIn()).setup().get();
        tab(home, 2);
        View follow = page(home, FollowListFragment.class).getView();
        // With nothing followed, the loaded list is empty and the empty layout shows.
        waitFor(() -> follow.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);

        followLayla();
        // The follow happened after the first load, so a pull down is needed to see it.
        pull(follow.findViewById(R.id.swipyRefreshLayout), true);
        ListView list = follow.findViewById(R.id.listview);
        waitFor(() -> list.getCount() == 1);
        assertEquals(View.GONE, follow.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals("Layla", ((Broadcaster) list.getItemAtPosition(0)).getNickname());
        shadowOf(list).performItemClick(0);
        Intent profile = nextStarted(home);
        assertEquals(MemberInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("100002", profile.getStringExtra("intend_data"));
    }

    @Test
    public void aRecreatedHomeReloadsTheListOfTheTabChosen() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, signIn()).setup();
        // Recreating before any tab is chosen checks that the recreated screen's fragments still
        // load when their tab is selected.
        screen.recreate();
        MainActivity home = screen.get();
        followLayla();
        tab(home, 2);
        ListView list = page(home, FollowListFragment.class).getView().findViewById(R.id.listview);
        waitFor(() -> list.getCount() == 1);
    }

    @Test
    public void aBroadcastersFansComeInPagesOf200UntilAShortPage() throws IOException {
        signIn();
        String uid = PrefsManager.getInstance().getUserId();
        account(uid).addProperty("auth", 2);
        // 201 fans, one more than a page, each registered and liking the host. The first load then
        // shows 200 and a pull up fetches the short page of one.
        for (int i = 0; i < 201; i++) {
            String fan = api("account/register", null, "{\"type\":\"google\",\"openId\":\"fan" + i + "\"}")
                    .getAsJsonObject("data").get("apikey").getAsString();
            api("like", fan, "{\"uid\":\"" + uid + "\",\"state\":1}");
        }
        // Clearing the preferences makes the next signIn start fresh, so the home screen reflects
        // the host status set above. A host gets the Fans tab and the "Auth" topic subscription.
        PrefsManager.getInstance().clear();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, signIn()).setup().get();
        TabLayout tabs = home.findViewById(R.id.tablayout);
        assertEquals("Fans", tabs.getTabAt(2).getText().toString());
        assertEquals(Collections.singleton("Auth"), FirebaseMessaging.getInstance().getSubscribedTopics());
        tab(home, 2);
        View follow = page(home, FollowListFragment.class).getView();
        ListView list = follow.findViewById(R.id.listview);
        waitFor(() -> list.getCount() == 200);
        pull(follow.findViewById(R.id.swipyRefreshLayout), false);
        waitFor(() -> list.getCount() == 201);
        // switching tabs loads the list again from the start
        tab(home, 0);
        tab(home, 2);
        waitFor(() -> list.getCount() == 200);
        // The set holds uids, so 200 entries shows the reloaded first page has no duplicates.
        Set<String> uids = new HashSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            uids.add(((Broadcaster) list.getItemAtPosition(i)).getUid());
        }
        assertEquals(200, uids.size());
    }

    @Test
    public void onlineTabListsUsersOnlineUnderBannersWithChatAndCall() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, signIn()).setup().get();
        RecyclerView list = page(home, OnlineFragment.class).getView().findViewById(R.id.swipe_target);
        // the banner row, then Ayu, Layla, Nadia and Sari; Mai is offline
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        layOut(list, 1600);
        // Child 0 is the banner row, so the first user row is child 1.
        View ayu = list.getChildAt(1);
        assertEquals("Ayu", ((TextView) ayu.findViewById(R.id.txt_nickname)).getText().toString());
        ayu.findViewById(R.id.btn_chat).performClick();
        Intent chat = nextStarted(home);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("100001", chat.getStringExtra("intend_data"));
        assertEquals("Ayu", chat.getStringExtra("nickname"));
        ayu.findViewById(R.id.btn_call).performClick();
        Intent call = nextStarted(home);
        assertEquals(CallingChatActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("100001", call.getStringExtra("remote_user"));
    }

    /** Scrolls the list to its start (down) or end (up), then pulls the layout that way with a finger. */
    static void pull(View layout, boolean down) {
        // The layout's second child is taken as the scrolling list.
        View list = ((ViewGroup) layout).getChildAt(1);
        if (list instanceof AbsListView) {
            ((AbsListView) list).setSelection(down ? 0 : ((AbsListView) list).getCount() - 1);
        } else {
            list.scrollBy(0, down ? -100000 : 100000);
        }
        // Lets the scroll settle before the touch starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long start = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 10 ms and 40 px apart, ending 400 px from the touch point. The up event
        // repeats that 400 px offset at 120 ms, downward when down is true and upward otherwise.
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE,
                    x, y + (down ? 40 : -40) * i, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(start, start + 120, MotionEvent.ACTION_UP,
                x, y + (down ? 400 : -400), 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The signed-in user follows Layla (100002) at the server, as her profile's follow button does. */
    private static void followLayla() {
        // A one-element array lets the callback set a flag the waiting lambda can read.
        boolean[] followed = new boolean[1];
        ApiClient.getInstance().follow("100002", 1, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                followed[0] = true;
            }
        });
        waitFor(() -> followed[0]);
    }

    private static void tab(MainActivity home, int index) {
        ((TabLayout) home.findViewById(R.id.tablayout)).getTabAt(index).select();
        // Idling runs the tab-selection listeners, which may start a load.
        shadowOf(Looper.getMainLooper()).idle();
    }

}
