/*
 * Wires the settings buttons. Logout fires the server logout without waiting for its result, then
 * handleUnauthorized ends the local session and the screen closes. Each language row hands
 * LoginActivity.chooseRegion its 1-based index.
 */
package com.weltatra.yizhiliao.activity;

import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.http.ApiClient;

/**
 * The settings screen, opened from the Me tab: logging out ends the session on the server and
 * here, and returns to the sign-in screen. The language rows make the sign-in screen's choice:
 * one index (1 Indonesian, 2 Arabic, 3 Vietnamese) picks the server region and the app language.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        initTitleBar(getString(R.string.self_settings));
        findViewById(R.id.btn_logout).setOnClickListener(v -> {
            ApiClient.getInstance().logout(new HttpCallback());
            handleUnauthorized(this);
            finish();
        });
        int[] rows = {R.id.indisaLayout, R.id.arLayout, R.id.vnLayout};
        for (int i = 0; i < rows.length; i++) {
            // Row position plus one: the first row gives 1 and the third gives 3, matching the
            // region indexes.
            final int index = i + 1;
            findViewById(rows[i]).setOnClickListener(v -> LoginActivity.chooseRegion(this, index));
        }
    }
}
