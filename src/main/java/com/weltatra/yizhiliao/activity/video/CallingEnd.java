/*
 * Reads the call's figures from the launch intent and fills the summary; calltype decides which
 * half shows. The static instance lets other code reach the open summary, and onDestroy clears it
 * only while it still points here.
 */
package com.weltatra.yizhiliao.activity.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.activity.MemberInfoActivity;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.utils.GlideUtils;

/**
 * Summary shown after a connected video call: the call time, and for a broadcaster (calltype 2)
 * the video and gift earnings, for a user the peer and the diamonds the call cost.
 */
public class CallingEnd extends BaseActivity {

    /** The open summary, so a new incoming call can close it. */
    public static CallingEnd instance;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_calling_end;
    }

    @Override
    protected void initData() {
        instance = this;
        TextView amount = findViewById(R.id.txt_amount);
        TextView giftAmount = findViewById(R.id.txt_gift_amount);
        ImageView avatar = findViewById(R.id.img_avatar);
        TextView nickname = findViewById(R.id.txt_nickname);

        String callTime = getIntent().getStringExtra("calltime");
        ((TextView) findViewById(R.id.txt_calltime)).setText(getString(R.string.call_end_time, callTime == null ? "" : callTime));
        // Missing int extras count as 0, so a summary launched without an amount shows 0.
        if (getIntent().getIntExtra("calltype", 0) == 2) {
            amount.setText(getString(R.string.call_end_video_income, getIntent().getIntExtra("videoCandy", 0)));
            giftAmount.setText(getString(R.string.call_end_gift_income, getIntent().getIntExtra("giftCandy", 0)));
            giftAmount.setVisibility(View.VISIBLE);
        } else {
            amount.setText(getString(R.string.call_end_spent, getIntent().getIntExtra("diamonds", 0)));
            nickname.setText(getIntent().getStringExtra("nickname"));
            GlideUtils.loadAvatar(getIntent().getStringExtra("portrait"), avatar);
            avatar.setVisibility(View.VISIBLE);
            nickname.setVisibility(View.VISIBLE);
            String uid = getIntent().getStringExtra("uid");
            // Opens the peer's profile by uid and closes the summary, so going back skips it.
            avatar.setOnClickListener(v -> {
                openActivity(MemberInfoActivity.class, uid);
                finish();
            });
        }
        findViewById(R.id.btn_close).setOnClickListener(v -> finish());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer summary may already have replaced instance; clearing only our own keeps that one
        // reachable.
        if (instance == this) {
            instance = null;
        }
    }
}
