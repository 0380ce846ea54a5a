package com.weltatra.yizhiliao.activity.phone;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.base.BaseActivity;

/**
 * The screen that changes the bound phone number, opened from the Me tab when a phone is bound.
 */
public class ReBindActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rebind;
    }

    @Override
    protected void initView() {
        initTitleBar(getString(R.string.rebind_title));
    }
}
