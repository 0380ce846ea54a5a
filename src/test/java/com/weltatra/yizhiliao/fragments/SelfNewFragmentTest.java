/*
 * Robolectric tests for the header of the user's own page and the screens it opens. They cover
 * refreshing the user info on pull, on resume and by pushed change, replacing the avatar through
 * pick and crop, editing the profile, and the customer-service options. Each test starts from
 * me(false) in MeTest, acts on the page, and compares the server's account(), the cached
 * MyApplication user info and what the views show. The loading() helper tells whether a profile
 * request is on screen. The resume test uses it to tell a fresh fetch from reuse of the cached
 * user.
 */
package com.weltatra.yizhiliao.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.activity.AvatarActivity;
import com.weltatra.yizhiliao.activity.ChatActivity;
import com.weltatra.yizhiliao.activity.MainActivity;
import com.weltatra.yizhiliao.activity.SelfInfoActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.utils.PrefsManager;
import com.weltatra.yizhiliao.view.clip.ClipImageActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SelfNewFragmentTest extends MeTest {

    @Test
    public void headerShowsTheUserAndRefreshesOnPullAndOnResumeAfterFiveMinutes() {
        MainActivity home = me(false);
        // the home tab's list loads behind the same loading dialog
        waitFor(() -> PrefsManager.getInstance().getUserId().equals(text(home, R.id.memeIDTv)) && !loading());
        assertEquals("google user", text(home, R.id.memeTv));
        assertEquals(View.GONE, home.findViewById(R.id.img_package).getVisibility());

        // These changes are made only on the server, so they can appear on screen only after a new
        // fetch.
        account().addProperty("nickname", "Rina");
        account().addProperty("isValid", 1);
        account().addProperty("level", 2);
        // back within five minutes: the stored user, no request
        controller.pause().resume();
        assertFalse(loading());
        assertEquals("google user", text(home, R.id.memeTv));
        // Moving lastInfoTime back by 5·60·1000+1 = 300001 ms puts the cached user one millisecond
        // past the five-minute window, so the next resume fetches.
        MyApplication.lastInfoTime -= 5 * 60 * 1000 + 1;
        controller.pause().resume();
        assertTrue(loading());
        waitFor(() -> "Rina".equals(text(home, R.id.memeTv)));
        // The package icon appears with the new isValid and level values.
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_package).getVisibility());

        account().addProperty("nickname", "Rina M");
        // The fetch just reset the five-minute window, so this refresh shows that a pull fetches
        // regardless of it.
        IndexFrgTest.pull(page(home, SelfNewFragment.class).getView().findViewById(R.id.swipyRefreshLayout), true);
        waitFor(() -> "Rina M".equals(text(home, R.id.memeTv)));
    }

    @Test
    public void portraitChangedOnTheServerReachesTheHeaderThroughTheIm() throws Exception {
        MainActivity home = me(false);
        waitFor(() -> "google user".equals(text(home, R.id.memeTv)));
        account().addProperty("portrait", "/media/new.png");
        // No resume or pull follows, so the new portrait has to arrive by push.
        reviewed();
        String portrait = server.origin() + "/media/new.png";
        waitFor(() -> portrait.equals(MyApplication.getUserInfo().getPortrait()));
        // Lets the views bind the new portrait before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(portrait, shown(home.findViewById(R.id.avatarImg)));
        assertEquals(portrait, shown(home.findViewById(R.id.imagebg)));
    }

    @Test
    public void avatarScreenCropsAPickedPictureUploadsTheCropAndHandsItBack() throws Exception {
        MainActivity home = me(false);
        click(home, R.id.avatarImg);
        Intent open = nextStarted(home);
        AvatarActivity avatar = Robolectric.buildActivity(AvatarActivity.class, open).setup().get();
        // The change button opens a picker, and the picked 3-byte file is then passed to the crop
        // screen.
        click(avatar, R.id.btn_change);
        Intent pick = nextStarted(avatar);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        answer(avatar, pick, Activity.RESULT_OK, new Intent().setData(file("me.png", new byte[]{1, 2, 3})));
        Intent crop = nextStarted(avatar);
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, crop).setup().get();
        // Confirming the crop finishes the crop screen with an intent whose intend_data is the
        // cropped file's path.
        click(clip, R.id.btn_clip_ok);
        assertTrue(clip.isFinishing());
        Intent cropped = shadowOf(clip).getResultIntent();
        // The crop result goes back to the avatar screen, which uploads it and finishes.
        answer(avatar, crop, Activity.RESULT_OK, cropped);
        waitFor(avatar::isFinishing);

        String portrait = account().get("portrait").getAsString();
        assertEquals(portrait, MyApplication.getUserInfo().getPortrait());
        // The server bytes equal the cropped file, so the crop, not the picked original, was
        // uploaded.
        assertArrayEquals(Files.readAllBytes(Paths.get(cropped.getStringExtra("intend_data"))),
                server.file(portrait.substring(server.origin().length() + 1)));
        Intent result = shadowOf(avatar).getResultIntent();
        assertEquals(portrait, result.getStringExtra("intend_data"));
        // Passing the avatar screen's result to the home page updates the header image with no
        // fetch.
        answer(home, open, Activity.RESULT_OK, result);
        assertEquals(portrait, shown(home.findViewById(R.id.avatarImg)));
    }

    @Test
    public void editScreenSavesNicknameBirthdayAndIntro() {
        MainActivity home = me(false);
        click(home, R.id.editImg);
        SelfInfoActivity edit = Robolectric.buildActivity(SelfInfoActivity.class, nextStarted(home)).setup().get();
        assertEquals("google user", text(edit, R.id.et_nickname));
        ((EditText) edit.findViewById(R.id.et_nickname)).setText("Rina");
        ((EditText) edit.findViewById(R.id.et_intro)).setText("Hi & welcome");
        click(edit, R.id.txt_birthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 4 means May, shown below as 1995-05-17.
        date.updateDate(1995, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date callback update the birthday text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1995-05-17", text(edit, R.id.txt_birthday));
        click(edit, R.id.btn_save);
        waitFor(edit::isFinishing);
        assertEquals("Rina", account().get("nickname").getAsString());
        assertEquals("Hi & welcome", account().get("intro").getAsString());
        // The birthday is saved as epoch milliseconds: 1995-05-17 is 9267 days after 1970-01-01,
        // and 9267 × 86,400,000 = 800668800000, midnight of that day in UTC.
        assertEquals("800668800000", account().get("birthday").getAsString());
        assertEquals("Rina", MyApplication.getUserInfo().getNickname());
    }

    @Test
    public void customerServiceOffersWhatsappEmailAndTheAssistant() {
        MainActivity home = me(false);
        // The contact details arrive asynchronously, so the options are tried only once the number
        // is known.
        waitFor(() -> MyApplication.whatsappNumber.length() > 0);
        click(home, R.id.serviceImg);
        sheet(0);
        Intent whatsapp = nextStarted(home);
        assertTrue(whatsapp.getData().toString().startsWith("https://wa.me/" + MyApplication.whatsappNumber + "?text="));
        // The prefilled text carries an ID line with the signed-in user id.
        assertTrue(whatsapp.getData().getQueryParameter("text").contains("\nID:" + PrefsManager.getInstance().getUserId()));
        click(home, R.id.serviceImg);
        sheet(1);
        // The mail option goes through a chooser, and its subject is the nickname with the space
        // encoded as %20.
        Intent mail = nextStarted(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getData().toString().startsWith("mailto:" + MyApplication.serviceEmail + "?subject=google%20user"));
        click(home, R.id.serviceImg);
        sheet(2);
        Intent chat = nextStarted(home);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10000", chat.getStringExtra("intend_data"));
    }

    private static boolean loading() {
        // Only a ProgressDialog that is still showing counts, so a dismissed one or any other kind
        // of dialog reads as not loading.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing();
    }
}
