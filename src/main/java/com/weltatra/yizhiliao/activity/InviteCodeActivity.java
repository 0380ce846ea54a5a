package com.weltatra.yizhiliao.activity;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.base.BaseActivity;

/**
 * The screen where an invitation code is entered, opened from the Me tab.
 */
public class InviteCodeActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_code;
    }

    @Override
    protected void initView() {
        TitleBar.init(this, getString(R.string.invite_code_title));
    }
}
