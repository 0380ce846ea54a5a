package com.weltatra.yizhiliao.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.activity.phone.SendSmsActivity;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.utils.PrefsManager;
import com.weltatra.yizhiliao.utils.StorageUtil;

/**
 * The launcher: the sign-in screen. With a stored session (prefs "apikey" and the "account" user
 * file) it goes straight on to MainActivity. Views and clicks are bound by LoginActivity_ViewBinding.
 */
public class LoginActivity extends BaseActivity {
    LinearLayout bottomLayout;
    TextView agreementTv;
    LinearLayout languageLayout;
    LinearLayout realLayout;
    TextView txt_vername;
    ImageView btn_back;
    TextView txt_phone_sighup;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        if (!TextUtils.isEmpty(PrefsManager.getInstance().getString("apikey"))
                && !TextUtils.isEmpty(StorageUtil.readFile("account"))) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_change_language:
                realLayout.setVisibility(View.GONE);
                languageLayout.setVisibility(View.VISIBLE);
                btn_back.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_back:
                languageLayout.setVisibility(View.GONE);
                realLayout.setVisibility(View.VISIBLE);
                btn_back.setVisibility(View.GONE);
                break;
            case R.id.phoneLoginLayout:
            case R.id.txt_phone_sighup:
                startActivity(new Intent(this, SendSmsActivity.class));
                break;
            default:
                break;
        }
    }
}
