/*
 * One phone form serves four flows chosen by a mode string. setMode fixes the title and which
 * fields show, and confirm dispatches on the same mode. Country codes load from the server into a
 * spinner whose positions index the codes list. sendCode and confirm read the chosen code, phone,
 * SMS code and password from the fields. Steps that must succeed before the next one (verify
 * before sign-up, password change before sign-in) are chained through refusalOr, and sign-in
 * results go to LoginActivity's session callback.
 */
package com.weltatra.yizhiliao.activity.phone;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.activity.LoginActivity;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.result.BaseResult;
import com.weltatra.yizhiliao.utils.DialogUtil;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.PrefsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The phone screen, by its "intend_data" mode: sign-up with an SMS code and a password (none),
 * sign-in with phone and password ("password", which leads to "forgot": a new password by SMS
 * code), or binding a phone to the signed-in account ("bind"). The country codes come from the
 * server.
 */
public class SendSmsActivity extends BaseActivity {

    public static final String MODE_PASSWORD = "password";
    public static final String MODE_FORGOT = "forgot";
    public static final String MODE_BIND = "bind";

    /**
     * Dial codes in spinner order: spinner position n is codes entry n, because both lists are
     * filled in the same loop.
     */
    private final List<String> codes = new ArrayList<>();
    private String mode;
    private Spinner countrySpinner;
    private EditText phoneEt;
    private EditText codeEt;
    private EditText passwordEt;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_send_sms;
    }

    @Override
    protected void initView() {
        countrySpinner = findViewById(R.id.sp_country);
        phoneEt = findViewById(R.id.et_phone);
        codeEt = findViewById(R.id.et_code);
        passwordEt = findViewById(R.id.et_password);
        findViewById(R.id.btn_send_code).setOnClickListener(v -> sendCode());
        findViewById(R.id.btn_confirm).setOnClickListener(v -> confirm());
        // Switches the open screen to forgot mode in place, which shows the code field again and
        // hides this link.
        findViewById(R.id.txt_forgot).setOnClickListener(v -> setMode(MODE_FORGOT));
        setMode(getIntent().getStringExtra("intend_data"));
        ApiClient.getInstance().getCountryCodes(new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                List<String> names = new ArrayList<>();
                try {
                    // Expects a "data" array of objects with "code" and "name"; each becomes a
                    // code plus a label of the name, " +" and the code. If parsing fails partway,
                    // the entries read so far still fill the spinner.
                    JSONArray list = new JSONObject(result).getJSONArray("data");
                    for (int i = 0; i < list.length(); i++) {
                        codes.add(list.getJSONObject(i).getString("code"));
                        names.add(list.getJSONObject(i).getString("name") + " +" + codes.get(i));
                    }
                } catch (JSONException e) {
                    showToast(getString(R.string.request_err));
                }
                countrySpinner.setAdapter(new ArrayAdapter<>(SendSmsActivity.this,
                        android.R.layout.simple_spinner_dropdown_item, names));
            }

            @Override
            public void onFailure(Map<String, ?> error) {
                showToast(getString(R.string.request_net_err));
            }
        });
    }

    /**
     * Any mode not matched, including null from a missing extra, gets the sign-up title. The code
     * field hides only for password sign-in, and the forgot link shows only there.
     */
    private void setMode(String mode) {
        this.mode = mode;
        int title = MODE_BIND.equals(mode) ? R.string.sms_bind_title : MODE_PASSWORD.equals(mode)
                ? R.string.sms_password_title : MODE_FORGOT.equals(mode) ? R.string.sms_forgot_title
                : R.string.sms_login_title;
        initTitleBar(getString(title));
        findViewById(R.id.codeLayout).setVisibility(MODE_PASSWORD.equals(mode) ? View.GONE : View.VISIBLE);
        findViewById(R.id.txt_forgot).setVisibility(MODE_PASSWORD.equals(mode) ? View.VISIBLE : View.GONE);
    }

    private String countryCode() {
        int position = countrySpinner.getSelectedItemPosition();
        // Gives an empty string when nothing is selected (position -1) or the list never loaded,
        // so requests still go out, with no code.
        return position < 0 || position >= codes.size() ? "" : codes.get(position);
    }

    private String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    private void sendCode() {
        ApiClient.getInstance().sendSms(countryCode(), text(phoneEt), refusalOr(() -> showToast(getString(R.string.sms_code_sent))));
    }

    private void confirm() {
        DialogUtil.showLoading(this);
        final String country = countryCode();
        final String phone = text(phoneEt);
        final String code = text(codeEt);
        final String password = text(passwordEt);
        // The server region chosen on the sign-in screen, sent with both sign-in and sign-up.
        final int region = PrefsManager.getInstance().getInt("serverCountry");
        final HttpCallback session = LoginActivity.sessionCallback(this);
        // Password sign-in goes straight to the session callback. Forgot changes the password,
        // then signs in with it. Bind saves the returned account. Any other mode verifies the SMS
        // code, then registers.
        if (MODE_PASSWORD.equals(mode)) {
            ApiClient.getInstance().loginPhone(country, phone, password, region, session);
        } else if (MODE_FORGOT.equals(mode)) {
            ApiClient.getInstance().changePassword(country, phone, code, password, refusalOr(() ->
                    ApiClient.getInstance().loginPhone(country, phone, password, region, session)));
        } else if (MODE_BIND.equals(mode)) {
            ApiClient.getInstance().bindPhone(country, phone, code, password, new HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    DialogUtil.dismissLoading();
                    // Only a saved account shows the bound toast and closes the screen.
                    if (savedAccount(result) != null) {
                        showToast(getString(R.string.sms_bound));
                        finish();
                    }
                }

                @Override
                public void onFailure(Map<String, ?> error) {
                    DialogUtil.dismissLoading();
                    showToast(getString(R.string.request_net_err));
                }
            });
        } else {
            ApiClient.getInstance().verifySms(country, phone, code, refusalOr(() ->
                    ApiClient.getInstance().registerPhone(country, phone, code, password, region, session)));
        }
    }

    /**
     * A callback that runs next on a result 0 and otherwise ends the loading and shows why the
     * server refused.
     */
    private HttpCallback refusalOr(final Runnable next) {
        return new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                BaseResult answer = JsonUtils.fromJson(result, BaseResult.class);
                // A reply that doesn't parse counts as a refusal with the generic error text;
                // result 0 is the only accepted value.
                if (answer != null && answer.getResult() == 0) {
                    // The loading dialog stays up here because next goes on to the following
                    // request.
                    next.run();
                } else {
                    DialogUtil.dismissLoading();
                    showToast(answer == null ? getString(R.string.request_err) : answer.getMessage());
                }
            }

            @Override
            public void onFailure(Map<String, ?> error) {
                DialogUtil.dismissLoading();
                showToast(getString(R.string.request_net_err));
            }
        };
    }
}
