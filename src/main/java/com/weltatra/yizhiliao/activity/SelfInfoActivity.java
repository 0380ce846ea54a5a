/*
 * Lets the signed-in user edit nickname, intro and birthday, prefilled from MyApplication's user
 * info. The birthday lives in a UTC Calendar that the date dialog sets and showBirthday formats.
 * save sends all three fields as one JSON map to the account URL. The reply comes back through
 * doHandler under code 101, where a saved account closes the screen.
 */
package com.weltatra.yizhiliao.activity;

import android.app.DatePickerDialog;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.utils.ApiUrls;
import com.weltatra.yizhiliao.utils.DialogUtil;
import com.weltatra.yizhiliao.utils.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The screen that edits the own profile, opened from the Me tab header: nickname, birthday (epoch
 * millis of the day, UTC, picked in a date dialog) and intro, saved together to the account.
 */
public class SelfInfoActivity extends BaseActivity {

    private EditText nicknameText;
    private EditText introText;
    private TextView birthdayText;
    /**
     * UTC so that the stored millis are midnight UTC of the picked day, and formatting in the same
     * zone shows that day whatever the device's own time zone.
     */
    private final Calendar birthday = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

    @Override
    protected int getLayoutId() {
        return R.layout.activity_self_info;
    }

    @Override
    protected void initView() {
        initTitleBar(getString(R.string.self_info_title));
        nicknameText = findViewById(R.id.et_nickname);
        introText = findViewById(R.id.et_intro);
        birthdayText = findViewById(R.id.txt_birthday);
        Broadcaster self = MyApplication.getUserInfo();
        nicknameText.setText(self.getNickname());
        introText.setText(self.getIntro());
        if (!TextUtils.isEmpty(self.getBirthday())) {
            // The stored value is epoch millis as a decimal string, so it must parse as a long.
            birthday.setTimeInMillis(Long.parseLong(self.getBirthday()));
            showBirthday();
        }
        // With no stored birthday the dialog opens on today's date in UTC. Its month is 0-based
        // like Calendar.MONTH, so it passes straight through, and clear() drops the time fields so
        // set() gives midnight UTC of the picked day.
        birthdayText.setOnClickListener(v -> new DatePickerDialog(this, (view, year, month, day) -> {
            birthday.clear();
            birthday.set(year, month, day);
            showBirthday();
        }, birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH)).show());
        findViewById(R.id.btn_save).setOnClickListener(v -> save());
    }

    private void showBirthday() {
        SimpleDateFormat format = new SimpleDateFormat(getString(R.string.data_format), Locale.US);
        format.setTimeZone(birthday.getTimeZone());
        birthdayText.setText(format.format(birthday.getTime()));
    }

    private void save() {
        Map<String, String> changes = new HashMap<>();
        changes.put("nickname", nicknameText.getText().toString().trim());
        changes.put("intro", introText.getText().toString().trim());
        // The text is present only once a birthday was loaded or picked, so a birthday never set
        // is left out of the request.
        if (birthdayText.length() > 0) {
            changes.put("birthday", String.valueOf(birthday.getTimeInMillis()));
        }
        DialogUtil.showLoading(this);
        ApiClient.getInstance().post(ApiUrls.getAccountUrl(), JsonUtils.toJson(changes), reply(101));
    }

    @Override
    public void doHandler(Message msg) {
        DialogUtil.dismissLoading();
        if (msg.what == 101) {
            // The success toast and closing happen only when savedAccount gives back an account;
            // otherwise the screen stays open with the edits.
            if (savedAccount((String) msg.obj) != null) {
                showToast(getString(R.string.alert_succ));
                finish();
            }
        } else {
            showToast(getString(R.string.request_net_err));
        }
    }
}
