/*
 * Reuses the SMS phone form in bind mode, under its own title.
 */
package com.weltatra.yizhiliao.activity.phone;

import com.live.heyoar.R;

/**
 * The screen that changes the bound phone number, opened from the Me tab when a phone is bound:
 * SendSmsActivity's bind form (an SMS code to the new number, which replaces the old one).
 */
public class ReBindActivity extends SendSmsActivity {

    @Override
    protected void initView() {
        // Must come before super.initView, which reads this extra; the title set afterwards
        // replaces the bind title that setMode chose.
        getIntent().putExtra("intend_data", MODE_BIND);
        super.initView();
        initTitleBar(getString(R.string.rebind_title));
    }
}
