package com.weltatra.yizhiliao.activity;

import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.http.ApiClient;

/**
 * The settings screen, opened from the Me tab: logging out ends the session on the server and
 * here, and returns to the sign-in screen.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        TitleBar.init(this, getString(R.string.self_settings));
        findViewById(R.id.btn_logout).setOnClickListener(v -> {
            ApiClient.getInstance().logout(new HttpCallback());
            handleUnauthorized(this);
            finish();
        });
    }
}
