package com.weltatra.yizhiliao.activity;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.base.BaseActivity;

/**
 * The payment-method screen for a top-up pack, opened from AccountActivity with the extras input_pay_ment (payments JSON), input_commodities (the pack) and broadcaster.
 */
public class PaySelectActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_select;
    }

    @Override
    protected void initView() {
        TitleBar.init(this, getString(R.string.pay_select_title));
    }
}
