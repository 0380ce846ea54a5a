/*
 * Sets the title and puts RechargeSuccesFrg into the container once.
 */
package com.weltatra.yizhiliao.activity;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.fragments.RechargeSuccesFrg;

/**
 * The screen shown after a successful top-up: the success line over RechargeSuccesFrg's hot list.
 */
public class RechargeSuccesActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge_succes;
    }

    @Override
    protected void initView() {
        initTitleBar(getString(R.string.charge_tag));
        // After recreation the fragment manager restores the old fragment, and this check keeps a
        // second copy from being added over it.
        if (getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, new RechargeSuccesFrg()).commit();
        }
    }
}
