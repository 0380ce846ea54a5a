/*
 * Reuses CommondWebActivity's page but replaces both intent extras: a fixed string title and a
 * privacy-policy address built from this app's package name.
 */
package com.weltatra.yizhiliao.activity;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.utils.ApiUrls;

/**
 * The privacy policy page, opened from the terms dialog.
 */
public class AgreementWebActy extends CommondWebActivity {

    @Override
    protected String pageTitle() {
        return getString(R.string.privacy_policy);
    }

    @Override
    protected String pageUrl() {
        return ApiUrls.getPrivacyPolicyUrl(getPackageName());
    }
}
