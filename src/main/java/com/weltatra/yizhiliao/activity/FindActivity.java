/*
 * Hosts IndexRoomFrg in this screen's fragmentContainer; apart from the layout, the activity only
 * makes sure the fragment exists.
 */
package com.weltatra.yizhiliao.activity;

import com.live.heyoar.R;
import com.weltatra.chatroom.ui.IndexRoomFrg;
import com.weltatra.yizhiliao.base.BaseActivity;

/**
 * The voice-room index, opened from the home tab: it holds the chat-room IndexRoomFrg.
 */
public class FindActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find;
    }

    @Override
    protected void initView() {
        // After the activity is recreated the fragment manager restores the fragment itself, so
        // adding only when the container is empty avoids a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, new IndexRoomFrg()).commit();
        }
    }
}
