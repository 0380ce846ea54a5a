/*
 * Sign-in state lives in PrefsManager, and initView reads it first, so a stored session skips this
 * screen entirely. Each social button goes through the provider's SignInService. The resulting
 * identity is tried as a login and, if the server does not know it, registered. Both replies end
 * in the one sessionCallback, which writes the session keys and replaces the task with
 * MainActivity. chooseRegion writes the "serverCountry" index that signIn later sends to the
 * server, so the region must be picked before signing in to take effect.
 */
package com.weltatra.yizhiliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.activity.phone.SendSmsActivity;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.result.BaseResult;
import com.weltatra.yizhiliao.result.LoginResult;
import com.weltatra.yizhiliao.utils.AppUtil;
import com.weltatra.yizhiliao.utils.DateUtils;
import com.weltatra.yizhiliao.utils.DialogUtil;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.PrefsManager;
import com.weltatra.yizhiliao.utils.StorageUtil;

import java.util.Map;

import signin.SignInService;

/**
 * The launcher: the sign-in screen. With a stored session (prefs "apikey" and the "account" user
 * file) it goes straight on to MainActivity. Google, Facebook and Instagram sign in with the
 * provider's identity (an unknown one is registered first); the phone entries open SendSmsActivity.
 * The language page picks the server region and the app language (one index for both).
 * Views and clicks are bound by LoginActivity_ViewBinding.
 */
public class LoginActivity extends BaseActivity {
    LinearLayout bottomLayout;
    TextView agreementTv;
    LinearLayout languageLayout;
    /**
     * realLayout, languageLayout and btn_back are the three views showLanguages swaps between the
     * sign-in page and the language page.
     */
    LinearLayout realLayout;
    TextView txt_vername;
    ImageView btn_back;
    TextView txt_phone_sighup;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        // Both the key and the cached user file must be present. A stored "apikey" whose "account"
        // file is missing still leaves the user on this screen to sign in again.
        if (!TextUtils.isEmpty(PrefsManager.getInstance().getString("apikey"))
                && !TextUtils.isEmpty(StorageUtil.readFile("account"))) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            // Returning here skips the version and agreement setup on an activity that is already
            // finishing.
            return;
        }
        txt_vername.setText(getString(R.string.login_version, AppUtil.getInstance().getAppVersionName()));
        agreementTv.setOnClickListener(v -> startActivity(new Intent(this, AgreementWebActy.class)));
    }

    /**
     * The three region rows map to the indexes 1, 2 and 3. The phone sign-up entry opens
     * SendSmsActivity with no mode, while the phone row and the key icon both open it in
     * MODE_PASSWORD.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_change_language:
                showLanguages(true);
                break;
            case R.id.btn_back:
                showLanguages(false);
                break;
            case R.id.indisaLayout:
                chooseRegion(this, 1);
                break;
            case R.id.arLayout:
                chooseRegion(this, 2);
                break;
            case R.id.vnLayout:
                chooseRegion(this, 3);
                break;
            case R.id.googleLoginLayout:
                signIn("google");
                break;
            case R.id.facebookLoginLayout:
                signIn("facebook");
                break;
            case R.id.instagramLoginLayout:
                signIn("instagram");
                break;
            case R.id.txt_phone_sighup:
                startActivity(new Intent(this, SendSmsActivity.class));
                break;
            case R.id.phoneLoginLayout:
            case R.id.icon_key:
                openActivity(SendSmsActivity.class, SendSmsActivity.MODE_PASSWORD);
                break;
            default:
                break;
        }
    }

    private void showLanguages(boolean show) {
        // show == true hides the sign-in page and shows the language list with its back button;
        // false reverses all three.
        realLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        languageLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        btn_back.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The region index picks RongChatManager's locale tag and the app language; the screen that
     * chose it is recreated in that language.
     */
    static void chooseRegion(Activity activity, int index) {
        // The same index is stored twice, as an int for the server region and as a string for the
        // language. For example, index 2 gives serverCountry 2 and language "2".
        PrefsManager.getInstance().putInt("serverCountry", index);
        PrefsManager.getInstance().putString("language", String.valueOf(index));
        DateUtils.setLanguage(String.valueOf(index));
        // recreate() rebuilds the screen, so its strings are loaded again in the new language.
        activity.recreate();
    }

    private void signIn(final String provider) {
        SignInService.signIn(this, provider, (openId, name) -> {
            // The loading dialog appears only after the provider returns an identity.
            // sessionCallback dismisses it on both the success and the failure path.
            DialogUtil.showLoading(this);
            // The region is read when the provider answers, so a region chosen earlier on the
            // language page is the one sent with both login and register.
            final int region = PrefsManager.getInstance().getInt("serverCountry");
            final HttpCallback session = sessionCallback(this);
            ApiClient.getInstance().login(provider, openId, region, new HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    BaseResult answer = JsonUtils.fromJson(result, BaseResult.class);
                    // Result 2 means the server does not know this identity. It is then registered
                    // with the same openId, name and region, and that reply goes straight to the
                    // session callback. Any other answer, including an unparsable one, is handed
                    // on unchanged, and sessionCallback shows the refusal.
                    if (answer != null && answer.getResult() == 2) {
                        ApiClient.getInstance().register(provider, openId, name, region, session);
                    } else {
                        session.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(Map<String, ?> error) {
                    // Forwarding the failure is what dismisses the loading dialog on a network
                    // error.
                    session.onFailure(error);
                }
            });
        });
    }

    /**
     * A callback that takes a sign-in or sign-up reply: it stores the session and opens
     * MainActivity, or shows why it was refused.
     */
    public static HttpCallback sessionCallback(final Activity activity) {
        return new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // The loading dialog is dismissed before any check, so it closes on a refusal as
                // well.
                DialogUtil.dismissLoading();
                LoginResult login = JsonUtils.fromJson(result, LoginResult.class);
                // A reply that cannot be parsed shows the generic request error. A parsed refusal
                // shows the server's own message, and nothing is stored.
                if (login == null || login.getResult() != 0 || login.getData() == null) {
                    Toast.makeText(activity, login == null ? activity.getString(R.string.request_err)
                            : login.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                PrefsManager prefs = PrefsManager.getInstance();
                LoginResult.Data data = login.getData();
                // This key, together with the "account" file, is what initView checks on the next
                // launch to skip sign-in.
                prefs.putString("apikey", data.getApikey());
                prefs.putString("my_userid", data.getUser().getUid());
                prefs.putString("RCtoken", data.getRcToken());
                prefs.putString("RTMtoken", data.getRtmToken());
                prefs.putInt("serverCountry", prefs.getInt("serverCountry"));
                prefs.putBoolean("agree_login", true);
                // Both first-run flags come from the same isCreated value, so both are true only
                // for an account the server has just created.
                prefs.putBoolean("new_create_first", data.getUser().isCreated());
                prefs.putBoolean("first_follow", data.getUser().isCreated());
                MyApplication.setUserInfo(data.getUser());
                Intent main = new Intent(activity, MainActivity.class);
                // CLEAR_TASK removes this screen, and any screen behind it, so Back from
                // MainActivity does not return to sign-in.
                main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(main);
                activity.finish();
            }

            @Override
            public void onFailure(Map<String, ?> error) {
                DialogUtil.dismissLoading();
                // Every transport failure shows the same network error, whatever the error map
                // holds.
                Toast.makeText(activity, R.string.request_net_err, Toast.LENGTH_SHORT).show();
            }
        };
    }
}
