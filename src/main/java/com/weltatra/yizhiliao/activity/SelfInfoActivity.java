package com.weltatra.yizhiliao.activity;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.base.BaseActivity;

/**
 * The screen that edits the own profile, opened from the Me tab header.
 */
public class SelfInfoActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_self_info;
    }

    @Override
    protected void initView() {
        TitleBar.init(this, getString(R.string.self_info_title));
    }
}
