/*
 * Shared setup and helpers for the Me tab tests. me() signs in, optionally as a host, opens the
 * home screen and switches to the Me tab. The controller it keeps lets subclasses drive the
 * screen's lifecycle. Most helpers finish by idling the main looper, so the clicks, picker results
 * or tab changes they cause take effect before the test continues. reviewed() plays the server
 * approving pending uploads and then sending the system message that tells the app.
 */
package com.weltatra.yizhiliao.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.live.heyoar.R;
import com.weltatra.yizhiliao.ServerTest;
import com.weltatra.yizhiliao.activity.MainActivity;
import com.weltatra.yizhiliao.chat.RongChatManager;
import com.weltatra.yizhiliao.utils.PrefsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import io.rong.imlib.RongHub;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the Me tab's tests share: the signed-in user at the Me tab, its server account, its pages
 * and grids, the action sheet shown, the system message that tells of a passed review.
 */
abstract class MeTest extends ServerTest {

    protected ActivityController<MainActivity> controller;

    /** Signs in (as a host when asked: made one on the server, then signed in again) and opens the Me tab. */
    protected MainActivity me(boolean host) {
        Intent main = signIn();
        if (host) {
            // The server account is made a host first, then the stored apikey is dropped so the
            // second signIn starts without the first session's key.
            account().addProperty("auth", 2);
            PrefsManager.getInstance().remove("apikey");
            main = signIn();
        }
        controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        // Tapping main3_layout switches the home screen to the Me tab.
        click(controller.get(), R.id.main3_layout);
        return controller.get();
    }

    protected static JsonObject account() {
        return account(PrefsManager.getInstance().getUserId());
    }

    /** Selects a page of the Me tab: 0 videos, 1 photos, 2 info. */
    protected static void tab(MainActivity home, int index) {
        ((TabLayout) home.findViewById(R.id.tl_self)).getTabAt(index).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A cell of a media grid, laid out. */
    protected static View cell(RecyclerView grid, int index) {
        // Laying out the grid first makes the cell views exist; index counts laid-out children
        // from the first.
        layOut(grid, 1600);
        return grid.getChildAt(index);
    }

    /** Taps row index (from 0) of the action sheet shown last. */
    protected static void sheet(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.lLayout_content)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The address or file an image view was last asked to show. */
    protected static Object shown(ImageView view) throws ReflectiveOperationException {
        // A new target over the view reads the request Glide stored on it. Its private "model"
        // field holds what was loaded, whether an address or a file.
        Object request = new DrawableImageViewTarget(view).getRequest();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    /** A file of the app's with these bytes, as the Uri a picker hands back. */
    protected static Uri file(String name, byte[] bytes) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The stream is closed before the Uri is returned, so a reader sees every byte.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return Uri.fromFile(file);
    }

    /** The result an activity started for one hands back to it. */
    protected static void answer(Activity activity, Intent started, int resultCode, Intent data) {
        // Delivers the result to the activity's onActivityResult as if the started screen had
        // finished.
        shadowOf(activity).receiveResult(started, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system message the server sends once the user's uploads passed review (content type 10). */
    protected static void reviewed() throws Exception {
        // Reviews are approved before the message is sent, so the reload the message triggers sees
        // the approved uploads. The recipient id is the locale tag followed by the user id.
        server.media.approveReviews();
        RongHub.connect("system", (message, left) -> false);
        RongHub.send("system", Conversation.ConversationType.SYSTEM,
                RongChatManager.getLocaleTag() + PrefsManager.getInstance().getUserId(),
                TextMessage.obtain("{\"contentType\":10,\"content\":\"Your upload passed review\"}"));
    }
}
