/*
 * Sends the typed invitation code and, when the server accepts it, replaces the stored account
 * data with the account the reply returns, then closes. A failure leaves the screen open so the
 * user can correct the code and try again.
 */
package com.weltatra.yizhiliao.activity;

import android.os.Message;
import android.widget.EditText;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.utils.DialogUtil;
import com.weltatra.yizhiliao.utils.JsonUtils;

/**
 * The screen where an invitation code is entered, opened from the Me tab; once the server takes
 * it the account is activated and the screen closes.
 */
public class InviteCodeActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_code;
    }

    @Override
    protected void initView() {
        initTitleBar(getString(R.string.invite_code_title));
        EditText codeText = findViewById(R.id.et_code);
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            DialogUtil.showLoading(this);
            // The code is trimmed before it is sent; an empty code is still sent, and each tap
            // sends a new request.
            ApiClient.getInstance().activateShareCode(codeText.getText().toString().trim(), reply(101));
        });
    }

    @Override
    public void doHandler(Message msg) {
        DialogUtil.dismissLoading();
        // Anything but what 101 counts as a network failure, and the reply is never parsed.
        BroadcasterInfoResult activated = msg.what != 101 ? null : JsonUtils.fromJson((String) msg.obj, BroadcasterInfoResult.class);
        // A non-zero result shows the server's message and keeps the screen open for another try.
        if (activated == null || activated.getResult() != 0) {
            showToast(activated == null ? getString(R.string.request_net_err) : activated.getMessage());
            return;
        }
        // The reply's account data replaces the stored user info before the screen closes.
        MyApplication.setUserInfo(activated.getData());
        showToast(getString(R.string.invite_activated));
        finish();
    }
}
