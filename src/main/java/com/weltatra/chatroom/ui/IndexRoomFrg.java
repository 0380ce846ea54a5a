/*
 * Fills the room index screen. The avatar gets the current user's portrait and a click handler,
 * and the tab bar is tied to a pager whose pages are RoomFragment instances built from their
 * position. The page count and the tab titles both come from the titles array, so adding a title
 * adds a page.
 */
package com.weltatra.chatroom.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.live.heyoar.R;
import com.weltatra.yizhiliao.base.BaseFragment;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.utils.GlideUtils;

/**
 * The voice-room index: a title bar with the user's avatar (a tap opens CreateRoomActivity to
 * create a room) over two tabs of RoomFragment lists, all rooms and the followed ones.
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
        GlideUtils.loadAvatar(MyApplication.getUserInfo().getPortrait(), img_avatar);
    }

    protected int LayoutId() {
        return R.layout.fragment_index_room;
    }

    protected void initListener() {
        img_avatar.setOnClickListener(v -> intentActivity(CreateRoomActivity.class));
    }

    protected void logic() {
        String[] titles = {getString(R.string.main1), getString(R.string.follow)};
        // Calling setupWithViewPager before setAdapter still works, because TabLayout follows the
        // pager's adapter changes and builds its tabs from getPageTitle once the adapter is set.
        tablayout.setupWithViewPager(viewpager);
        viewpager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The child fragment manager keeps pages once they are created, so getItem runs
                // only the first time a page is needed. Positions 0 and 1 are passed to
                // RoomFragment as its argument.
                return RoomFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }
}
