package com.weltatra.yizhiliao.activity.phone;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.activity.TitleBar;
import com.weltatra.yizhiliao.base.BaseActivity;

/**
 * The phone screen: sign-in by SMS code, or binding a phone when started with "intend_data" = "bind".
 */
public class SendSmsActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_send_sms;
    }

    @Override
    protected void initView() {
        TitleBar.init(this, "bind".equals(getIntent().getStringExtra("intend_data"))
                ? getString(R.string.sms_bind_title) : getString(R.string.sms_login_title));
    }
}
