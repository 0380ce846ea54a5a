/*
 * Drives the header and the pager of the profile page. logic registers handler with
 * RongChatManager, pads the top button row below the status bar, fills the header from the cached
 * profile after 200 ms and forces a network reload. After that, onResume, a settling page swipe
 * and a top pull call refreshUserInfo again, which reuses the cached profile while it is under
 * five minutes old. Replies and chat-manager messages all land in doHandler, which stores a fresh
 * profile in MyApplication and calls fillUserInfo. fillUserInfo updates the header, loads the
 * portrait only when it differs from portraitUrl, and passes the profile on to the three child
 * pages.
 */
package com.weltatra.yizhiliao.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.activity.AvatarActivity;
import com.weltatra.yizhiliao.activity.ChatActivity;
import com.weltatra.yizhiliao.activity.SelfInfoActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.base.BaseFragment;
import com.weltatra.yizhiliao.chat.RongChatManager;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.dialog.ActionSheetDialog;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.utils.AppUtil;
import com.weltatra.yizhiliao.utils.DialogUtil;
import com.weltatra.yizhiliao.utils.GlideUtils;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.LogUtils;
import com.weltatra.yizhiliao.view.RefreshDirection;
import com.weltatra.yizhiliao.view.SwipyRefreshLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Profile page of the signed-in broadcaster. The header shows avatar, nickname, ID and package
 * badge, above a three-page pager of videos, pictures and info. Data comes from MyApplication's
 * cached Broadcaster and is refreshed through ApiClient, with replies handled in doHandler via
 * handler.
 */
public class SelfNewFragment extends BaseFragment {

    ImageView avatarView;

    TextView nicknameText;

    TextView idText;

    ViewPager viewPager;

    ImageView backgroundImage;
    SwipyRefreshLayout refreshLayout;

    RelativeLayout topButtonLayout;
    ImageView packageImage;

    TabLayout tabLayout;

    /**
     * The three page fragments are created once in InitView and kept here, so the adapter, the
     * page listener and fillUserInfo all use the same instances.
     */
    private SelfChildInfoFragment childInfoFragment;
    private MediaManageFragment videoFragment;
    private MediaGalleryFragment picFragment;

    /**
     * Pager order is video, pictures, info; index i here matches tab i and adapter position i.
     */
    List<BaseFragment> fragments = new ArrayList<>();

    /**
     * Must match the three cases in getItem and the three tabs added in InitView.
     */
    private int pageCount = 3;


    /**
     * Index 2 is the info page, so the pager opens there.
     */
    private int currentTab = 2;
    /**
     * Portrait URL last loaded into the avatar and background. It is compared before each load so
     * an unchanged portrait is not fetched again. logic resets it to empty so the first fill
     * always loads.
     */
    private String portraitUrl = "";
    @Override
    protected int LayoutId() {
        return R.layout.fragment_self_new;
    }

    @Override
    protected void InitView(View parent, Bundle savedInstanceState) {
        avatarView = parent.findViewById(R.id.avatarImg);
        nicknameText = parent.findViewById(R.id.memeTv);
        idText = parent.findViewById(R.id.memeIDTv);
        refreshLayout = parent.findViewById(R.id.swipyRefreshLayout);
        topButtonLayout =  parent.findViewById(R.id.ly_top_button);
        viewPager = parent.findViewById(R.id.fragmentviewPager);
        packageImage = parent.findViewById(R.id.img_package);
        backgroundImage = parent.findViewById(R.id.imagebg);
        tabLayout = parent.findViewById(R.id.tl_self);

        childInfoFragment = new SelfChildInfoFragment();
        videoFragment = new MediaManageFragment();
        picFragment = new MediaGalleryFragment();

        fragments.add(videoFragment);
        fragments.add(picFragment);
        fragments.add(childInfoFragment);
        // Tabs carry icon-only custom views; their order must match fragments and getItem.
        tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(R.mipmap.icon_self_video)));
        tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(R.mipmap.icon_self_pic)));
        tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(R.mipmap.icon_self_info)));

        // The page listener and the tab listener below form a two-way link: a tap moves the pager,
        // and pager movement moves the tab indicator.
        setupPageListener();
        setupAdapter();

        // Reselecting the current tab also sets the pager, bringing it back to that tab's page.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.i("zz", "onTabReselected:===> "+tab.getPosition());
                currentTab = tab.getPosition();
                viewPager.setCurrentItem(currentTab);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTab = tab.getPosition();
                viewPager.setCurrentItem(currentTab);
                Log.i("zz", "onTabSelected: "+currentTab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Log.i("", "onTabUnselected: ");
            }
        });
        // A limit of 2 on each side keeps all three pages alive, whichever page is showing.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(currentTab);

    }

    public void reset() {

    }

    @Override
    protected void initListener() {
        // Only a top pull forces a reload; a bottom pull just closes the spinner after 300 ms.
        refreshLayout.setOnRefreshListener((direction) -> {//刷新监听
            if (direction == RefreshDirection.TOP) {
                refreshUserInfo(true);
            }

            new Handler().postDelayed(() -> {
                refreshLayout.setRefreshing(false);
            }, 300);
        });
    }

    @Override
    protected void logic() {
        portraitUrl = "";
        // Registers handler with RongChatManager; doHandler handles what == 6 alongside the
        // network replies 101 and 104.
        RongChatManager.addHandler(handler);
        // The system dimen status_bar_height is looked up by name; a resource id of 0 means it was
        // not found and the layout stays as it is. Example: a 72 px status bar gives the top
        // button row a 72 px top margin.
        if (Build.VERSION.SDK_INT >= 23) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                // Built from the current params typed as ViewGroup.LayoutParams, so only width and
                // height carry over; the top margin set next is the only margin.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(topButtonLayout.getLayoutParams());
                lp.setMargins(0, statusBarHeight, 0, 0);
                topButtonLayout.setLayoutParams(lp);
            }
        }
        if (MyApplication.getUserInfo() != null) {
            // The cached profile is shown after a 200 ms delay; fillUserInfo returns early while
            // the fragment is not visible.
            new Handler().postDelayed(() -> fillUserInfo(MyApplication.getUserInfo()), 200);
        }

        // Always goes to the network here, whatever the cache age.
        refreshUserInfo(true);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 7 matches the one passed to AvatarActivity.start in onClick. The new image
        // URL comes back in the "intend_data" extra and is shown only when non-empty.
        if (resultCode == Activity.RESULT_OK && requestCode == 7) {
            String image = data.getStringExtra("intend_data");
            if (!TextUtils.isEmpty(image))
                GlideUtils.loadAvatar(image, avatarView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Not forced, so a profile fetched under five minutes ago is redrawn from cache with no
        // request.
        refreshUserInfo(false);

    }

    @Override
    public void doHandler(Message msg) {

        switch (msg.what) {
            case 6:
                // Nothing happens when the cached portrait is empty or already equals portraitUrl,
                // so repeated messages cause no reloads.
                String headUrl = null;
                if (!TextUtils.isEmpty(MyApplication.getUserInfo().getPortrait())) {
                    headUrl = MyApplication.getUserInfo().getPortrait();
                    if (portraitUrl.equals(headUrl)) break;
                } else {
                    break;
                }
                // Views are touched only while attached and visible; portraitUrl names what they
                // show, so a later fill loads a portrait that came while hidden.
                if (isAdded() && isVisible()) {
                    portraitUrl = MyApplication.getUserInfo().getPortrait();
                    fillUserInfo(MyApplication.getUserInfo());
                    GlideUtils.loadAvatar(MyApplication.getUserInfo().getPortrait(), avatarView);
                    GlideUtils.loadBackground(MyApplication.getUserInfo().getPortrait(), backgroundImage);
                }
                break;
            case 101:
                DialogUtil.dismissLoading();
                // There are three outcomes. Result 0 with data stores the profile in MyApplication
                // and redraws. Any other parsed reply shows its server message. An unparseable
                // reply shows the generic network error.
                BroadcasterInfoResult userInfo = JsonUtils.fromJson((String) msg.obj, BroadcasterInfoResult.class);
                if (userInfo != null && userInfo.getResult() == 0 && userInfo.getData() != null) {
                    MyApplication.setUserInfo(userInfo.getData());
                    fillUserInfo(MyApplication.getUserInfo());
                } else if (userInfo != null){
                    showFgToast(userInfo.getMessage());
                }else {
                    showFgToast(getString(R.string.request_net_err));
                }
                break;
            case 104:
                DialogUtil.dismissLoading();
                if (isAdded())
                    showFgToast(getString(R.string.request_net_err));
                break;
        }
    }

    @Override
    @OnClick({R.id.avatarImg, R.id.editImg, R.id.serviceImg})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.avatarImg:
                // The viewer opens only when a profile and its portrait exist. It uses request
                // code 7 so onActivityResult can pick up a changed avatar.
                if (MyApplication.getUserInfo() != null){
                    if (MyApplication.getUserInfo().getPortrait() != null) {
                        AvatarActivity.start(this, MyApplication.getUserInfo().getPortrait(), 7);
                    }
                }
                break;
            case R.id.editImg:
                intentActivity(SelfInfoActivity.class);
                break;
            case R.id.serviceImg:
                // Support text: app name and version, user ID, nickname, each on its own line,
                // then a dashed separator. Without the user's profile it says it could not load.
                if (MyApplication.getUserInfo() == null) {
                    showFgToast(getString(R.string.request_net_err));
                    return;
                }
                StringBuffer sb = new StringBuffer();
                sb.append(getString(R.string.app_name));
                sb.append(":");
                sb.append(AppUtil.getInstance().getAppVersionName());
                sb.append("\n");
                sb.append("ID:");
                sb.append(MyApplication.getUserInfo().getUid());
                sb.append("\n");
                sb.append("Name:");
                sb.append(MyApplication.getUserInfo().getNickname());
                sb.append("\n");
                sb.append("--------------------------");
                sb.append("\n");

                ActionSheetDialog actionSheetDialog = new ActionSheetDialog(getContext());
                actionSheetDialog.builder();
                actionSheetDialog.setCancelable(false);
                actionSheetDialog.setCanceledOnTouchOutside(true);
                // Opens a wa.me link to the support number, with the support text URL-encoded as
                // its text parameter.
                actionSheetDialog.addSheetItem("Whatsapp:" + MyApplication.whatsappNumber, ActionSheetDialog.SheetItemColor.Blue, R.mipmap.whatsapp, which -> {
                    Intent mIntent = new Intent();
                    mIntent.setAction(Intent.ACTION_VIEW);
                    String url = String.format("https://wa.me/%s?text=%s", MyApplication.whatsappNumber, Uri.encode(sb.toString()));
                    mIntent.setData(Uri.parse(url));
                    startActivity(mIntent);
                });

                actionSheetDialog.addSheetItem("Email:" + MyApplication.serviceEmail, ActionSheetDialog.SheetItemColor.Blue, R.mipmap.email, which -> {
                    // The mailto URI puts the encoded nickname in the subject and the support text
                    // in the body; the chooser lets the user pick the mail app.
                    String mailto = String.format("mailto:%s?subject=%s&body=%s", MyApplication.serviceEmail,
                            Uri.encode(MyApplication.getUserInfo().getNickname()), Uri.encode(sb.toString()));
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse(mailto));
                    startActivity(Intent.createChooser(intent, "Send email tips"));
                });

                // Opens ChatActivity with the argument "10000".
                actionSheetDialog.addSheetItem("Assistant 10000", ActionSheetDialog.SheetItemColor.Blue, R.mipmap.cs_msg_icon, which -> {
                    intentActivity(ChatActivity.class, "10000");
                });
                actionSheetDialog.show();
                break;
            default:
                break;
        }

    }

    /**
     * Not forced, so switching pages refetches only when the cached profile is over five minutes
     * old.
     */
    private void refreshOnPageSwitch() {
        refreshUserInfo(false);

    }

    private void setupPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // The indicator is set with offset 0, so it jumps to the page index instead of
                // sliding with the swipe.
                tabLayout.setScrollPosition(i, 0, false);
            }

            @Override
            public void onPageSelected(int i) {
                currentTab = i;
                // Pages are told apart by identity: the video page calls reloadMedia and the
                // picture page calls loadMedia. The info page is refreshed only through
                // fillUserInfo.
                if (fragments!=null&& fragments.size()>0){
                    if (fragments.get(i)==videoFragment && videoFragment!=null){
                        videoFragment.reloadMedia();
                    }else if (fragments.get(i)==picFragment && picFragment!=null){
                        picFragment.loadMedia();
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Runs as a swipe settles toward a page.
                if (i == ViewPager.SCROLL_STATE_SETTLING) {
                    refreshOnPageSwitch();
                }
            }
        });

    }

    private void setupAdapter() {
        // Uses the child fragment manager because the pages belong to this fragment. getItem hands
        // back the stored instances, and any position outside 0 to 2 returns null, which a
        // getCount of 3 keeps from being asked.
        viewPager.setAdapter(new androidx.fragment.app.FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return videoFragment;
                    case 1:
                        return picFragment;
                    case 2:
                        return childInfoFragment;
                }
                return null;
            }

            @Override
            public int getCount() {
                return pageCount;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles are empty because the tabs show icons from createTabView.
                return "";
            }
        });
    }


    public void refreshUserInfo(boolean force) {


        boolean loadFromNet = false;

        // Example: with a cached profile last fetched 4 minutes ago, 240000 ms <= 300000, so the
        // header is filled from cache. At 6 minutes, or when force is true, or when no profile is
        // cached, a request goes out.
        if (!force && MyApplication.getUserInfo() != null) {
            long now = new Date().getTime();
            if (now - MyApplication.lastInfoTime <= (5 * 60 * 1000)) { //刷新间隔：5分钟
                fillUserInfo(MyApplication.getUserInfo());
            } else {
                loadFromNet = true;
            }
        } else {
            loadFromNet = true;
        }

        if (loadFromNet) {
            // The loading dialog is dismissed in doHandler for both 101 and 104.
            DialogUtil.showLoading(getActivity());
            ApiClient.getInstance().getUserInfo(new HttpCallback() {
                @Override
                public void onFailure(Map<String, ?> map) {
                    // Results go through handler so view work runs in doHandler, not in the
                    // callback.
                    handler.obtainMessage(104).sendToTarget();
                }

                @Override
                public void onSuccess(String result) {
                    LogUtils.debug("重新获取用户信息242"+result);
                    // A null body is treated like a failure.
                    if (result != null) {
                        handler.obtainMessage(101, result).sendToTarget();
                    } else {
                        handler.obtainMessage(104).sendToTarget();
                    }
                }

            });
        }
    }


    private View createTabView(int iconResId) {
        // Inflated without a parent; each call gives a tab its own fresh view.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_tablelayout, null);
        ImageView tabImg = v.findViewById(R.id.tabicon);
        tabImg.setImageResource(iconResId);
        return v;
    }

    private void fillUserInfo(Broadcaster broadcaster) {

        LogUtils.debug("填充用户信息");
        if (broadcaster == null) {
            return;
        }

        // Skips all view work while hidden. portraitUrl then stays unchanged, so the next visible
        // fill still loads the portrait.
        if (!isVisible()) {
            return;
        }

        nicknameText.setText(broadcaster.getNickname());
        idText.setText(broadcaster.getUid());

        LogUtils.debug("portraid",portraitUrl);
        if (!TextUtils.isEmpty(broadcaster.getPortrait()) && !portraitUrl.equals(broadcaster.getPortrait())) {
            portraitUrl = broadcaster.getPortrait();
            GlideUtils.loadAvatar(broadcaster.getPortrait(), avatarView);
            GlideUtils.loadBackground(broadcaster.getPortrait(), backgroundImage);
        }
        // The package badge shows only when getIsValid() is 1 and the level is 1 or 2, each with
        // its own icon; every other case hides it.
        if (broadcaster.getIsValid() == 1) {
            packageImage.setVisibility(View.VISIBLE);
            if (broadcaster.getLevel()==1) {
                packageImage.setImageResource(R.mipmap.icon_package01);
            }else if (broadcaster.getLevel()==2){
                packageImage.setImageResource(R.mipmap.icon_package);
            }else {
                packageImage.setVisibility(View.GONE);
            }
        } else {
            packageImage.setVisibility(View.GONE);
        }

        // Child pages get the profile last, after the header, on every fill that passes the checks
        // above.
        childInfoFragment.refreshInfo();
        videoFragment.setBroadcaster(broadcaster);
        picFragment.setBroadcaster(broadcaster);
    }

}
