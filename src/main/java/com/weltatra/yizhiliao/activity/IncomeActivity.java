package com.weltatra.yizhiliao.activity;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.base.BaseActivity;

/**
 * The own income screen, opened from the Me tab.
 */
public class IncomeActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_income;
    }

    @Override
    protected void initView() {
        TitleBar.init(this, getString(R.string.self_income));
    }
}
