/*
 * Hosts the home screen: a top bar with a search icon and a message entry, an account prompt
 * layout, and a three-page ViewPager with tabs. InitView looks up the views and sets the prompt's
 * visibility, and initListener and logic depend on those lookups. logic builds the child pages
 * once, titles them, installs the adapter and a listener that reloads the hot or follow page when
 * it is selected, and moves the top bar below the status bar. The hosting activity can call
 * updateFirstAccountVisibility and selectFollowTab.
 */
package com.weltatra.yizhiliao.fragments;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.live.heyoar.R;
import com.weltatra.yizhiliao.activity.AccountActivity;
import com.weltatra.yizhiliao.activity.FindActivity;
import com.weltatra.yizhiliao.activity.SearchActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.base.BaseFragment;
import com.weltatra.yizhiliao.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class IndexFrg extends BaseFragment {

    TabLayout tabLayout;
    ViewPager viewPager;
    ImageView topBarBackImg;
    RelativeLayout topLayout;
    LinearLayout firstAccountLayout;
    HotAnchorFragment homeFragment;
    private String[] pageTitles = new String[3];
    /**
     * Filled once in logic in the order online, hot, follow; that order fixes the tab positions
     * used by onPageSelected and selectFollowTab.
     */
    List<BaseFragment> fragments = new ArrayList<>();
    RelativeLayout messageLayout;
    FollowListFragment followFragment;

    @Override
    protected int LayoutId() {
        return R.layout.frm_index;
    }

    /**
     * firstAccountLayout and messageLayout must resolve here, because updateFirstAccountVisibility
     * and initListener use them without null checks. The back image becomes the search icon that
     * onViewClick treats as the search button.
     */
    @Override
    protected void InitView(View parentView, Bundle savedInstanceState) {
        topLayout = parentView.findViewById(R.id.toptopLayout);
        topBarBackImg = topLayout.findViewById(R.id.top_bar_backImg);
        viewPager = parentView.findViewById(R.id.fragmentviewPager);
        firstAccountLayout = parentView.findViewById(R.id.iv_first_account);
        tabLayout = parentView.findViewById(R.id.tablayout);
        messageLayout = topLayout.findViewById(R.id.messageLayout);
        topBarBackImg.setVisibility(View.VISIBLE);
        topBarBackImg.setImageDrawable(getResources().getDrawable(R.mipmap.icon_search_blue));
        // MainActivity's first onResume comes before the pager adds this page.
        updateFirstAccountVisibility();
    }

    /**
     * 首次财富隐藏
     */
    public void updateFirstAccountVisibility() {
        if (isAdded()) {
            LogUtils.debug("inporu:" + (MyApplication.getUserInfo() != null
                    ? MyApplication.getUserInfo().getTotalInpour() : 0));
            // The prompt is shown and animated when there is no user info, or when auth is not 2
            // and the total is zero or less. For example, auth 1 with a total of 0 shows it, while
            // auth 2 hides it whatever the total.
            if (MyApplication.getUserInfo() == null || (MyApplication.getUserInfo().getAuth() != 2 && MyApplication.getUserInfo().getTotalInpour() <= 0)) {
                firstAccountLayout.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.first_anim);
                firstAccountLayout.startAnimation(animation);
            } else {
                // Stops an animation started by an earlier call before the layout is hidden.
                if (firstAccountLayout.getAnimation() != null) {
                    firstAccountLayout.clearAnimation();
                }
                firstAccountLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initListener() {
        // The ButterKnife binding also sets a listener on this view; whichever is set last
        // replaces the other, and both open FindActivity.
        messageLayout.setOnClickListener(view -> {
            intentActivity(FindActivity.class);
        });
    }

    @Override
    protected void logic() {
        // Pages are built only when the list is empty, so a later call to logic reuses the same
        // three fragments instead of adding duplicates.
        if (fragments.size() <= 0) {
            fragments.add(new OnlineFragment());
            homeFragment = new HotAnchorFragment();
            fragments.add(homeFragment);
            followFragment = new FollowListFragment();
            fragments.add(followFragment);
        }
        tabLayout.setupWithViewPager(viewPager);
        pageTitles[0] = getString(R.string.activitying);
        pageTitles[1] = getString(R.string.main1);
        pageTitles[2] = getString(R.string.follow);
        // A user with auth 2 sees fans on the third tab instead of follow; with no user info the
        // title stays follow.
        if (MyApplication.getUserInfo() != null && MyApplication.getUserInfo().getAuth() == 2) {
            pageTitles[2] = getString(R.string.fans);
        }
        // A limit of 3 covers every other page from any of the three positions, so no page is torn
        // down while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new PageAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reloads on every selection: position 1 refreshes the hot list and position 2 the
                // follow list. Position 0 loads nothing here. The page is the one the pager shows,
                // which after a recreation is the restored fragment, not the one built above.
                Object page = viewPager.getAdapter().instantiateItem(viewPager, position);
                if (position == 1) {
                    ((HotAnchorFragment) page).loadHotList();
                } else if (position == 2) {
                    ((FollowListFragment) page).refresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // On API 23 and above the bar is pushed down by the system status_bar_height dimension; if
        // that resource id is 0 the layout stays as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                int height = getResources().getDimensionPixelSize(resourceId);
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(topLayout.getLayoutParams());
                relativeParams.setMargins(0, height, 0, 0);    // topMargin (the status bar height programmatically)
                topLayout.setLayoutParams(relativeParams);
            }
        }
    }


    /**
     * The message entry opens FindActivity and the prompt button opens AccountActivity with the
     * argument "0"; other ids are ignored.
     */
    @OnClick({R.id.btn_first_account, R.id.messageLayout})
    public void onSelect(View v) {
        switch (v.getId()) {
            case R.id.messageLayout:
                intentActivity(FindActivity.class);
                break;
            case R.id.btn_first_account:
                intentActivity(AccountActivity.class, "0");
                break;
        }
    }


    private class PageAdapter extends FragmentStatePagerAdapter {
        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * A position outside 0 to 2 falls back to the first title, so position 3 returns
         * pageTitles[0].
         */
        @Override
        public CharSequence getPageTitle(int position) {
            if (position >= 0 && position < pageTitles.length) {
                return pageTitles[position];
            }
            return pageTitles[0];
        }
    }

    @Override
    public void onClick(View v) {

    }

    @OnClick({R.id.top_bar_backImg})
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_backImg:
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                ActivityOptions options = ActivityOptions
                        .makeSceneTransitionAnimation(getActivity());
                startActivity(intent,
                        options.toBundle());
                break;
        }
    }

    /**
     * Does nothing before InitView has found the pager. Otherwise it switches to page 2, which
     * fires onPageSelected and refreshes the follow list when the page changes, and it moves the
     * tab indicator at once.
     */
    public void selectFollowTab() {
        if (viewPager != null) {
            viewPager.setCurrentItem(2);
            tabLayout.setScrollPosition(2, 0, true);
        }
    }
}
