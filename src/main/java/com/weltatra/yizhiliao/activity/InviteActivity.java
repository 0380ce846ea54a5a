package com.weltatra.yizhiliao.activity;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.base.BaseActivity;

/**
 * The invite-friends screen, opened from the Me tab.
 */
public class InviteActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite;
    }

    @Override
    protected void initView() {
        TitleBar.init(this, getString(R.string.label_to_invite));
    }
}
