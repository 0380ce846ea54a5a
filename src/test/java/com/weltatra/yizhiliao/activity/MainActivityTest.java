/*
 * Tests what MainActivity does when it starts and while it stays open: it ends a leftover call
 * state, uploads stored call records, reports the location, caches gifts, signs in to RTM,
 * subscribes a push topic, clears old chats, switches tabs, takes robot greetings, offers updates,
 * sends a heartbeat and exits on a second back press. Timers are driven by advancing the shadow
 * main looper with idleFor, and the device's geocoder is replaced by the JakartaGeocoder shadow.
 * Results are read from the server's account JSON, the PrefsManager and ChatDatabase singletons,
 * and the dialogs Robolectric records as shown.
 */
package com.weltatra.yizhiliao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.live.heyoar.R;
import com.weltatra.yizhiliao.ServerTest;
import com.weltatra.yizhiliao.agora.AgoraLoginManager;
import com.weltatra.yizhiliao.data.local.ChatDatabase;
import com.weltatra.yizhiliao.dialog.PromptDialog;
import com.weltatra.yizhiliao.utils.MessageController;
import com.weltatra.yizhiliao.utils.PrefsManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {

    private final PrefsManager prefs = PrefsManager.getInstance();

    /** The device's geocoder: every position is in Jakarta. */
    @Implements(Geocoder.class)
    public static class JakartaGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setCountryName("Indonesia");
            address.setAdminArea("DKI Jakarta");
            address.setLocality("Jakarta");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = JakartaGeocoder.class)
    public void startEndsTheOpenCallUploadsCallRecordsAndReportsTheLocation() {
        Intent main = signIn();
        JsonObject me = account(prefs.getUserId());
        // The account starts in state 2 and a stored call record is waiting. The start-up must
        // reset the state to 0, upload the record and empty the stored list.
        me.addProperty("state", 2);
        prefs.putString("chat_record", "[{\"channel\":\"c1\",\"duration\":30,\"endTime\":1700000000000}]");
        // A granted permission and a last known GPS fix let the location report run. The geocoder
        // supplies the city and province that the server saves.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.2);
        here.setLongitude(106.8);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Robolectric.buildActivity(MainActivity.class, main).setup();
        waitFor(() -> me.get("state").getAsInt() == 0);
        waitFor(() -> prefs.getString("chat_record").isEmpty());
        assertEquals("c1", server.home.callRecords.get(prefs.getUserId()).get(0).get("channel").getAsString());
        waitFor(() -> "Jakarta".equals(me.get("city").getAsString()) && me.has("latitude"));
        assertEquals("DKI Jakarta", me.get("province").getAsString());
    }

    @Test
    public void startLoadsGiftsSignsInToRtmSubscribesTheUserTopicAndClearsOldChatsOnce() {
        Intent main = signIn();
        // 31 days ago in milliseconds. 31*24*3600 is 2,678,400 as an int, and multiplying by 1000L
        // makes the product long, 2,678,400,000, which would overflow an int.
        long old = System.currentTimeMillis() - 31 * 24 * 3600 * 1000L;
        MessageController.insertRobotMessage("old", "100003", String.valueOf(old));
        assertEquals(1, ChatDatabase.getInstance().getUnreadRecords("100003").size());

        // Logging out first means a later logged-in state can only come from this start.
        AgoraLoginManager.getInstance().logout();
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // The gift list is cached in prefs under "GIFT_LIST_0" followed by "21release".
        waitFor(() -> prefs.getString("GIFT_LIST_0" + "21release").contains("Rose"));
        waitFor(() -> AgoraLoginManager.getInstance().isLoggedIn());
        assertEquals(Collections.singleton("User"), FirebaseMessaging.getInstance().getSubscribedTopics());
        Dialog bonus = null;
        // Keeps the last PromptDialog shown, the new-account prompt whose message mentions 60, and
        // its showing clears new_create_first.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            bonus = dialog instanceof PromptDialog ? dialog : bonus;
        }
        assertTrue(((TextView) bonus.findViewById(R.id.txt_message)).getText().toString().contains("60"));
        assertFalse(prefs.getBoolean("new_create_first"));
        // The old chat is deleted and the date of today's cleanup is stored as yyyyMMdd.
        waitFor(() -> ChatDatabase.getInstance().getUnreadRecords("100003").isEmpty());
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()),
                prefs.getString("delete_message_chat_TIME"));
    }

    @Test
    public void tabsSwitchByTapAndSwipeAndTheMeRequestOpensMe() {
        Intent main = signIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        MainActivity home = controller.get();
        ViewPager pager = home.findViewById(R.id.main_framelayout);
        click(home, R.id.main3_layout);
        // The pager scrolls only while frames are pumped, so the page index is read after frames.
        frames(pager);
        assertEquals(2, pager.getCurrentItem());
        click(home, R.id.main2_layout);
        frames(pager);
        assertEquals(1, pager.getCurrentItem());
        swipe(pager);
        assertEquals(0, pager.getCurrentItem());
        assertNull(shadowOf(home).peekNextStartedActivity());
        // a swipe past the first page opens search
        swipe(pager);
        assertEquals(SearchActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        // The broadcast makes the activity start itself with mine_message set. Delivering that
        // intent moves the pager to page 2, and a fresh start with the extra opens on page 2 too.
        home.sendBroadcast(new Intent("main_activity_intent").setPackage(home.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent me = nextStarted(home);
        assertTrue(me.getBooleanExtra("mine_message", false));
        controller.newIntent(me);
        assertEquals(2, pager.getCurrentItem());

        MainActivity fresh = Robolectric.buildActivity(MainActivity.class, new Intent(main).putExtra("mine_message", true))
                .setup().get();
        assertEquals(2, ((ViewPager) fresh.findViewById(R.id.main_framelayout)).getCurrentItem());
    }

    @Test
    public void robotGreetingsArriveEveryTwoMinutesAsUnreadMessagesWithABadge() {
        // Starts from an empty database, so the badge counts only the greetings from this start: 2
        // unread, one of them from 100001.
        ChatDatabase.getInstance().clearAll();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, signIn()).setup().get();
        View badge = home.findViewById(R.id.main2_layout).findViewById(R.id.unReadLayout);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", ((TextView) badge.findViewById(R.id.unreadView)).getText().toString());
        assertEquals(1, ChatDatabase.getInstance().getUnreadRecords("100001").size());

        JsonObject later = new JsonObject();
        later.addProperty("senderId", "100004");
        later.addProperty("text", "Still there?");
        later.addProperty("createdAt", String.valueOf(System.currentTimeMillis() + 1000));
        server.home.robotMessages.get(prefs.getUserId()).add(later);
        // Advancing two minutes runs the next greeting fetch, which adds the new message and
        // raises the badge to 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        waitFor(() -> "3".equals(((TextView) badge.findViewById(R.id.unreadView)).getText().toString()));
        assertEquals(3, ChatDatabase.getInstance().getUnreadRecords().size());
    }

    @Test
    public void aNewerVersionOnTheServerIsOffered() {
        JsonObject newer = new JsonObject();
        newer.addProperty("versionCode", 2);
        newer.addProperty("versionName", "2.0");
        newer.addProperty("content", "Faster calls");
        newer.addProperty("url", "https://example.invalid/app");
        // The server reports version code 2, and the app offers it in a dialog titled with the
        // version name.
        server.route("app/version", request -> newer);
        Robolectric.buildActivity(MainActivity.class, signIn()).setup();
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && "New version 2.0".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void theConnectionCheckBeatsEvery30Seconds() {
        Robolectric.buildActivity(MainActivity.class, signIn()).setup();
        JsonObject me = account(prefs.getUserId());
        waitFor(() -> !"-1".equals(me.get("lastActiveAt").getAsString()));
        // After the first beat the marker is reset to -1. Only a beat sent after 30 more seconds
        // of looper time can replace it.
        me.addProperty("lastActiveAt", "-1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> !"-1".equals(me.get("lastActiveAt").getAsString()));
    }

    @Test
    public void backTwiceExits() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, signIn()).setup().get();
        // The first back press only shows a toast, and a second one finishes the activity.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    /** Drags the pager with a finger more than half a page to the right, towards the previous page. */
    private static void swipe(ViewPager pager) {
        // Six moves of a tenth of the width drag 60 percent of the page; at a width of 1080 that
        // is 108 px each, 648 px in total.
        pager.beginFakeDrag();
        for (int i = 0; i < 6; i++) {
            pager.fakeDragBy(pager.getWidth() / 10f);
        }
        pager.endFakeDrag();
        frames(pager);
    }

    /** Lets a second of screen frames scroll the pager. */
    private static void frames(ViewPager pager) {
        // Sixty steps of 16 ms cover 960 ms. computeScroll moves the pager's scroller on each
        // step, since no real drawing happens here.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }
}
