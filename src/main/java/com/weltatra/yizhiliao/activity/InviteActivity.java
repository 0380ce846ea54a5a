/*
 * Fetches the own invitation code and invite count once, in initView, and shows them when the
 * reply arrives as message 101. The code is also kept in a field, and the share button uses it to
 * send the invitation address through the system share sheet.
 */
package com.weltatra.yizhiliao.activity;

import android.content.Intent;
import android.os.Message;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.live.heyoar.R;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.result.CommonParseModel;
import com.weltatra.yizhiliao.utils.ApiUrls;
import com.weltatra.yizhiliao.utils.JsonUtils;

import java.util.Map;

/**
 * The invite-friends screen, opened from the Me tab: the own invitation code and how many friends
 * entered it; sharing sends the invitation page's address with the code.
 */
public class InviteActivity extends BaseActivity {

    /**
     * Null until a successful reply; the share button depends on it.
     */
    private String code;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite;
    }

    @Override
    protected void initView() {
        initTitleBar(getString(R.string.label_to_invite));
        findViewById(R.id.btn_share).setOnClickListener(v -> {
            // Taps before the code has loaded, or after a failed load, do nothing.
            if (code != null) {
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, ApiUrls.getShareUrl(code));
                // createChooser always shows the app picker, with label_to_invite as its title.
                startActivity(Intent.createChooser(send, getString(R.string.label_to_invite)));
            }
        });
        // The reply comes back to doHandler as what 101.
        ApiClient.getInstance().getShareInfo(reply(101));
    }

    @Override
    public void doHandler(Message msg) {
        // Any message other than 101 leaves share null and shows the network error.
        CommonParseModel<Map<String, String>> share = msg.what != 101 ? null : JsonUtils.fromJson((String) msg.obj,
                new TypeToken<CommonParseModel<Map<String, String>>>() {
                }.getType());
        // A parsed reply with a non-zero result shows the server's message and leaves both texts
        // and the code unset.
        if (share == null || share.getResult() != 0) {
            showToast(share == null ? getString(R.string.request_net_err) : share.getMessage());
            return;
        }
        // The "invited" string is formatted into invite_count as it comes.
        code = share.data.get("code");
        ((TextView) findViewById(R.id.txt_code)).setText(code);
        ((TextView) findViewById(R.id.txt_invited)).setText(getString(R.string.invite_count, share.data.get("invited")));
    }
}
