package com.weltatra.chatroom.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.live.heyoar.R;
import com.weltatra.yizhiliao.base.BaseFragment;

/**
 * Holds bindings for a title bar, tabs, pager and avatar. Every lifecycle hook throws
 * AbstractMethodError as soon as it is called.
 */
public class IndexRoomFrg extends BaseFragment {

    @BindView(R.id.cl_title)
    ConstraintLayout cl_title;
    @BindView(R.id.tablayout)
    TabLayout tablayout;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.img_avatar)
    ImageView img_avatar;

    protected void InitView(View view, Bundle bundle) {
        throw new AbstractMethodError();
    }

    protected int LayoutId() {
        throw new AbstractMethodError();
    }

    protected void initListener() {
        throw new AbstractMethodError();
    }

    protected void logic() {
        throw new AbstractMethodError();
    }
}
