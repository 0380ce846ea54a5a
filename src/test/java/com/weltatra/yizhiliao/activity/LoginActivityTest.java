/*
 * Tests the sign-in side of the app against ServerTest's server: the start screen, the remote
 * config and its stored fallback, Google and phone sign-in, password reset, the language choice,
 * the terms dialog and log-out. Outcomes are read from the PrefsManager singleton, MyApplication
 * statics and the server's account records, with waitFor polling whatever the app does
 * asynchronously. prefs.clear() stands for a reinstall: the local session is gone but the server
 * keeps the account, so signing in again must find the same user.
 */
package com.weltatra.yizhiliao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.live.heyoar.R;
import com.weltatra.chatroom.view.DialogUi;
import com.weltatra.yizhiliao.ServerTest;
import com.weltatra.yizhiliao.activity.phone.SendSmsActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.chat.RongChatManager;
import com.weltatra.yizhiliao.utils.ApiUrls;
import com.weltatra.yizhiliao.utils.AppConfigUtil;
import com.weltatra.yizhiliao.utils.DateUtils;
import com.weltatra.yizhiliao.utils.PrefsManager;
import com.weltatra.yizhiliao.utils.StorageUtil;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTest {

    /**
     * This is the same singleton the activities write to, so the test reads their stored values
     * directly.
     */
    private final PrefsManager prefs = PrefsManager.getInstance();

    @Test
    public void startShowsTheSignInScreenThenForwardsOnceSignedIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) login.findViewById(R.id.txt_vername)).getText().toString());
        assertFalse(login.isFinishing());
        click(login, R.id.agreementTv);
        assertEquals(AgreementWebActy.class.getName(), nextStarted(login).getComponent().getClassName());

        signIn();
        // Once a session exists, a new start screen forwards to MainActivity and finishes itself.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void remoteConfigIsAppliedAndKeptForWhenTheServerFails() {
        // The app stores the fetched config in the app_config file. A non-empty file means the
        // fetch finished and its values have been applied.
        waitFor(() -> !StorageUtil.readFile("app_config").isEmpty());
        assertEquals("standin-rongcloud-app", DateUtils.appKey);
        assertEquals("support@standin.example", MyApplication.serviceEmail);
        assertEquals("+620000000000", MyApplication.whatsappNumber);

        // The email is cleared and the API origin pointed at port 1 of localhost, where the
        // request fails, so the email can only come back from the stored copy. The finally block
        // restores the origin so later calls reach the server.
        MyApplication.serviceEmail = "";
        System.setProperty("api.origin", "http://localhost:1");
        try {
            new AppConfigUtil().fetchConfig(new Handler(Looper.getMainLooper()));
            waitFor(() -> "support@standin.example".equals(MyApplication.serviceEmail));
        } finally {
            System.setProperty("api.origin", server.origin());
        }
    }

    @Test
    public void googleSignInRegistersOnceAndStoresTheSession() {
        Intent main = signIn();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        String uid = prefs.getUserId();
        assertEquals(uid, MyApplication.getUserInfo().getUid());
        // A first sign-in creates the account and sets the new-account and agreement flags
        // together with both session tokens.
        assertTrue(prefs.getBoolean("new_create_first"));
        assertTrue(prefs.getBoolean("agree_login"));
        assertNotEquals("", prefs.getString("apikey"));
        assertNotEquals("", prefs.getString("RTMtoken"));
        assertTrue(StorageUtil.readFile("account").contains(uid));
        // the IM token is one the IM accepts for this user
        assertEquals("rong:id-id" + uid, new String(java.util.Base64.getDecoder().decode(prefs.getString("RCtoken"))));

        // Signing in again after clearing the local data finds the same account, so the
        // new-account flag stays false.
        prefs.clear();
        signIn();
        assertEquals(uid, prefs.getUserId());
        assertFalse(prefs.getBoolean("new_create_first"));
    }

    @Test
    public void phoneSignUpNeedsTheSentCodeThenPasswordSignInAndReset() {
        SendSmsActivity sms = Robolectric.buildActivity(SendSmsActivity.class).setup().get();
        // The country list loads asynchronously and must be filled before the number is used.
        waitFor(() -> ((Spinner) sms.findViewById(R.id.sp_country)).getCount() > 0);
        type(sms, R.id.et_phone, "81234");
        type(sms, R.id.et_password, "secret");
        click(sms, R.id.btn_confirm);
        waitFor(() -> "code is required".equals(ShadowToast.getTextOfLatestToast()));
        click(sms, R.id.btn_send_code);
        waitFor(() -> "Code sent".equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps codes under the typed number with 62 in front. The code typed here is
        // certain to be wrong: "111111" if the real code is "000000", and "000000" otherwise.
        type(sms, R.id.et_code, "000000".equals(server.accounts.smsCodes.get("6281234")) ? "111111" : "000000");
        click(sms, R.id.btn_confirm);
        waitFor(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        type(sms, R.id.et_code, server.accounts.smsCodes.get("6281234"));
        click(sms, R.id.btn_confirm);
        assertEquals(MainActivity.class.getName(), nextStarted(sms).getComponent().getClassName());
        String uid = prefs.getUserId();

        prefs.clear();
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(start, R.id.phoneLoginLayout);
        SendSmsActivity login = Robolectric.buildActivity(SendSmsActivity.class, nextStarted(start)).setup().get();
        waitFor(() -> ((Spinner) login.findViewById(R.id.sp_country)).getCount() > 0);
        // The sign-in path hides the code field and checks only the password.
        assertEquals(View.GONE, login.findViewById(R.id.codeLayout).getVisibility());
        type(login, R.id.et_phone, "81234");
        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_confirm);
        waitFor(() -> "wrong phone number or password".equals(ShadowToast.getTextOfLatestToast()));

        // The forgot link switches the page to the code flow, where a valid code sets the new
        // password and signs in to the same account.
        click(login, R.id.txt_forgot);
        click(login, R.id.btn_send_code);
        waitFor(() -> server.accounts.smsCodes.containsKey("6281234"));
        type(login, R.id.et_code, server.accounts.smsCodes.get("6281234"));
        type(login, R.id.et_password, "newer");
        click(login, R.id.btn_confirm);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(uid, prefs.getUserId());
    }

    @Test
    public void languagePageSetsTheRegionAndTheAppLanguage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_change_language);
        // The language page replaces the main layout, and the back button brings the main layout
        // back.
        assertTrue(login.findViewById(R.id.languageLayout).isShown());
        click(login, R.id.btn_back);
        assertTrue(login.findViewById(R.id.realLayout).isShown());
        click(login, R.id.btn_change_language);
        click(login, R.id.arLayout);
        // Choosing Arabic stores server country 2, switches the IM locale tag to ar-sa and changes
        // the default Locale.
        assertEquals(2, prefs.getInt("serverCountry"));
        assertEquals("ar-sa", RongChatManager.getLocaleTag());
        assertEquals("ar", Locale.getDefault().getLanguage());

        signIn();
        assertEquals("rong:ar-sa" + prefs.getUserId(),
                new String(java.util.Base64.getDecoder().decode(prefs.getString("RCtoken"))));
    }

    @Test
    public void theChosenLanguageTranslatesTheSignInScreen() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        click(login.get(), R.id.btn_change_language);
        click(login.get(), R.id.vnLayout);
        // The switch translates the screen that is already open, without starting a new activity.
        assertEquals("Đăng ký bằng điện thoại", text(login.get(), R.id.txt_phone_sighup));
    }

    @Test
    public void theTermsShowOnceAfterSigningIn() {
        Intent main = signIn();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The terms dialog appears when MainActivity starts. While it shows, agree_login is false,
        // even though sign-in had set it to true.
        Dialog clause = clause();
        assertTrue(clause.isShowing());
        assertFalse(prefs.getBoolean("agree_login"));
        // A click on the whole view opens the UGC policy page in CommondWebActivity.
        clause.findViewById(R.id.agreementTv).performClick();
        Intent page = nextStarted(home);
        assertEquals(CommondWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ApiUrls.getUgcPolicyUrl(), page.getStringExtra("web_url"));
        // a tap on the text is its link's alone
        TextView agreement = clause.findViewById(R.id.agreementTv);
        // The touch at (20, 10) falls on the text's link. It must open only AgreementWebActy, and
        // the view's own click must not also open the policy page.
        layOut(agreement, 200);
        long now = SystemClock.uptimeMillis();
        agreement.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 10, 0));
        agreement.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AgreementWebActy.class.getName(), nextStarted(home).getComponent().getClassName());
        assertNull(shadowOf(home).getNextStartedActivity());

        clause.dismiss();
        // getShownDialogs keeps every dialog ever shown, so if the same one is still found, the
        // second start showed no new terms dialog.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertEquals(clause, clause());
    }

    private static Dialog clause() {
        // Returns the most recently shown DialogUi, or null if none has been shown.
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            found = dialog instanceof DialogUi ? dialog : found;
        }
        return found;
    }

    @Test
    public void logOutEndsTheSessionOnTheServerAndHere() {
        signIn();
        String apiKey = prefs.getString("apikey");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.btn_logout);
        // Logging out opens the start screen, clears the local key and the cached user at once,
        // and ends the server session asynchronously.
        assertEquals(LoginActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        assertEquals("", prefs.getString("apikey"));
        assertEquals(null, MyApplication.getUserInfo());
        waitFor(() -> server.accounts.bySession(apiKey) == null);
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
