package com.weltatra.yizhiliao.activity;

import android.widget.TextView;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.entity.Broadcaster;

/**
 * The own call-price screen, opened from the Me tab with the own Broadcaster as "intend_data";
 * it shows the current price per minute.
 */
public class ChargeActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_charge;
    }

    @Override
    protected void initView() {
        TitleBar.init(this, getString(R.string.self_call_price));
        Broadcaster self = (Broadcaster) getIntent().getSerializableExtra("intend_data");
        if (self != null) {
            ((TextView) findViewById(R.id.priceTv)).setText(getString(R.string.call_price, self.getCharge()));
        }
    }
}
