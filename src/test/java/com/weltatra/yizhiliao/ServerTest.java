/*
 * Shared base for the Robolectric tests that drive the app against a local HTTP server started
 * once per JVM. Before each test the server is reseeded and static state in ButterKnife,
 * FileProvider and RongHub is cleared through reflection. After each test RongChatManager's
 * handlers are dropped, and the main looper runs until ThreadUtil's pool is idle. The helpers
 * drive screens (click, waitFor, nextStarted, signIn) or talk to the server directly (api, put,
 * account).
 */
package com.weltatra.yizhiliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.live.heyoar.R;
import com.weltatra.yizhiliao.activity.LoginActivity;
import com.weltatra.yizhiliao.chat.RongChatManager;
import com.weltatra.yizhiliao.utils.ThreadUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import butterknife.internal.DebouncingOnClickListener;
import io.rong.imlib.RongHub;
import server.StandInServer;

/**
 * Base of the tests that run the app against the stand-in server: one server on loopback for the
 * run (the app reaches it through api.origin), reseeded before each test.
 */
public abstract class ServerTest {

    /**
     * Static and never stopped, so every subclass run in the same JVM shares this one server and
     * its origin.
     */
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // @BeforeClass runs once for each test class; the null check keeps the first server
        // instead of starting another.
        if (server == null) {
            server = StandInServer.start();
            System.setProperty("api.origin", server.origin());
        }
    }

    @Before
    public void resetServer() throws Exception {
        server.reset();
        // ButterKnife takes no click until its re-enable has run on the main looper; one an earlier
        // test left queued was dropped with that test's looper.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        // FileProvider keeps the roots of the first application's directories for the process.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // what an earlier test sent to a user who was not connected would reach this test's user
        Field waiting = RongHub.class.getDeclaredField("OFFLINE");
        waiting.setAccessible(true);
        ((Map<?, ?>) waiting.get(null)).clear();
    }

    /** A test's screens stay registered with RongChatManager, which would hand them the next test's messages. */
    @After
    public void dropHandlers() throws Exception {
        // The list is static, and clearing it in place leaves RongChatManager the same list
        // object.
        Field handlers = RongChatManager.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        ((List<?>) handlers.get(null)).clear();
    }

    /**
     * An answer that came after its test would reach the next test's main looper, whose screens and
     * signed-in user are not the ones that asked: the app's requests end within their test.
     */
    @After
    public void finishRequests() throws Exception {
        ThreadPoolExecutor pool = workers();
        // The pool is null until ThreadUtil has created it; waitFor keeps running the main looper
        // so answers posted back can finish, and it fails after 30 seconds.
        waitFor(() -> pool == null || pool.getActiveCount() == 0);
    }

    /** A field of the app's object that no screen shows, such as a screen's own handler. */
    protected static Object field(Object owner, String name) throws ReflectiveOperationException {
        // Looks only at the runtime class itself, so a field declared in a superclass throws
        // NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The pool that runs the app's background work (ThreadUtil), once it has run some. */
    protected static ThreadPoolExecutor workers() throws Exception {
        // Returns null while the executor field is unset, which finishRequests treats as nothing
        // running.
        return (ThreadPoolExecutor) field(ThreadUtil.INSTANCE, "executor");
    }

    /** Runs action while the server can't be reached, as when the network is down. */
    protected static void offline(Runnable action) {
        // Only requests that read the property while action runs are affected; the finally
        // restores the real origin even if action throws.
        System.setProperty("api.origin", "http://localhost:1");
        try {
            action.run();
        } finally {
            System.setProperty("api.origin", server.origin());
        }
    }

    /**
     * Runs the main looper, where the app's requests answer, until the condition holds.
     */
    protected static void waitFor(BooleanSupplier condition) {
        // The condition is checked before any looper run, so one that already holds returns at
        // once.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each pass runs the tasks queued on the main looper, then sleeps briefly so
            // background threads can post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // The interruption is wrapped because this helper declares no checked exceptions.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Clicks a view of the activity, then lets the main looper run: a ButterKnife click handler
     * takes the next click only after that.
     */
    protected static void click(Activity activity, int id) {
        // A missing id gives null here and a NullPointerException, which fails the test.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The account with this uid at the server. */
    protected static JsonObject account(String uid) {
        try {
            // Refusal is a checked exception, so it is rethrown as an AssertionError that fails
            // the test and keeps the cause.
            return server.accounts.user(uid);
        } catch (StandInServer.Refusal e) {
            throw new AssertionError(e);
        }
    }

    protected static String text(Activity activity, int id) {
        // Throws ClassCastException if the view with this id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** POSTs a JSON body to the stand-in server as an app would, with a session key or none; the whole answer. */
    protected static JsonObject api(String path, String apiKey, String body) throws IOException {
        // The URL is the origin, then "/api/", then path; for example, path "x" gives origin +
        // "/api/x".
        HttpURLConnection connection = (HttpURLConnection) new URL(server.origin() + "/api/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        if (apiKey != null) {
            connection.setRequestProperty("apikey", apiKey);
        }
        // The body is sent as UTF-8; reading the input stream completes the exchange and throws
        // IOException for an error status.
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            // The answer must be a JSON object, or getAsJsonObject throws IllegalStateException.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Lays a view out 480 px wide and height px high, as a screen would. */
    protected static void layOut(View view, int height) {
        // EXACTLY on both sides forces the view to 480 by height; layout then places it so its
        // children get their positions.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, height);
    }

    /** The activity's fragment of that type, on the screen or inside one of its fragments. */
    protected static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        // Searches each top-level fragment and then its direct children in order, returning the
        // first match; deeper levels are not searched.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Stores a file on the server's file storage, as the app's uploads are. */
    protected static void put(String path, String content) throws IOException {
        // The path goes straight after the origin, with no "/api/" prefix.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.origin() + path).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.getOutputStream().write(content.getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request, and any status but 200 fails the test.
        assertEquals(200, connection.getResponseCode());
    }

    /** The next activity that this one started, once it has started one. */
    protected static Intent nextStarted(Activity activity) {
        // peek leaves the intent queued; get then removes it, so a second call waits for the
        // following start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Signs in with Google from the launcher, as a user does; returns the intent that opens
     * MainActivity.
     */
    protected static Intent signIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The click only queues the Google sign-in, and nextStarted then runs the looper until
        // MainActivity's intent appears.
        click(login, R.id.googleLoginLayout);
        return nextStarted(login);
    }
}
