/*
 * Shows a member's profile screen: a square photo banner, an info tab and a video tab under a
 * sliding cursor, follow and like counters, a ranking strip, and entry points for messaging, video
 * calls, reports and blacklisting. Profile data arrives either as a Broadcaster in the launch
 * intent or through getBroadcasterInfo. In both cases loadMediaList then fetches the media, splits
 * it into photos and videos, and posts message 10002, so that doHandler calls bindBroadcasterInfo.
 * That method fills the views and, after 500 ms, pushes the broadcaster to both tab fragments.
 * FollowCallback and UpdateLikeTask also read and update the shared broadcaster field when the
 * follow state changes.
 */
package com.weltatra.yizhiliao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.live.heyoar.R;
import com.weltatra.chatroom.model.ChatRoomModel;
import com.weltatra.chatroom.ui.ChatRoomActivity;
import com.weltatra.chatroom.ui.RoomDialogActivity;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.adapter.banner.BannerAdapter;
import com.weltatra.yizhiliao.activity.video.CallingChatActivity;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.data.cache.BroadcasterCache;
import com.weltatra.yizhiliao.entity.BannersEntity;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.LeaderboardArr;
import com.weltatra.yizhiliao.entity.MediaEntity;
import com.weltatra.yizhiliao.entity.SimpleBroadcaster;
import com.weltatra.yizhiliao.dialog.ActionSheetDialog;
import com.weltatra.yizhiliao.fragments.MemberChildInfoFragm;
import com.weltatra.yizhiliao.fragments.VideoFragment;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.model.LocationManager;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.result.MediaResult;
import com.weltatra.yizhiliao.utils.AppUtil;
import com.weltatra.yizhiliao.utils.DateUtils;
import com.weltatra.yizhiliao.utils.DensityUtils;
import com.weltatra.yizhiliao.utils.DialogUtil;
import com.weltatra.yizhiliao.utils.GlideUtils;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.LogUtils;
import com.weltatra.yizhiliao.utils.MessageController;
import com.weltatra.yizhiliao.utils.PrefsManager;
import com.weltatra.yizhiliao.utils.ZodiacUtil;
import com.photoview.ImagePagerActivity;

import app.compat.view.ViewPropertyCompat;
import lib.chat.room.util.ChatRoomHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MemberInfoActivity extends BaseActivity {
    @BindView(R.id.top_bar_rightImg)
    ImageView topRightImg;
    @BindView(R.id.viewPager)
    ViewPager photoViewPager;
    @BindView(R.id.indicators)
    LinearLayout indicators;
    /**
     * Created on the first setupBanners call and reused after that, so the pager keeps a single
     * adapter and a single page listener.
     */
    private BannerAdapter bannerAdapter;
    private List<BannersEntity> banners = new ArrayList<>();
    /**
     * Loaded from R.array.chat_auto in initView; notifyFollowChanged indexes into it at random.
     */
    private String[] chatAutoMessages;
    /**
     * initView sets both values to the screen width, so the banner is square.
     */
    private int bannerWidth;
    private int bannerHeight;

    /**
     * Set after the first pre-draw pass, so the cursor is sized and the page listener is
     * registered only once.
     */
    private boolean cursorInitialized;
    /**
     * Returned by the fragment adapter's getCount; getItem has fragments only for positions 0 and
     * 1.
     */
    private int pageCount = 2;
    /**
     * Index into titles of the highlighted tab; onPageSelected updates it, and the text1/text2
     * clicks read it to skip a change to the tab already shown.
     */
    public int currentTab = 0;

    @BindView(R.id.txt_nickname)
    TextView txt_nickname;
    @BindView(R.id.memeTv)
    TextView memeTv;
    @BindView(R.id.priceDescTv)
    TextView priceDescTv;
    @BindView(R.id.sexTv)
    TextView sexTv;
    @BindView(R.id.xingzuoTv)
    TextView xingzuoTv;
    @BindView(R.id.txt_follows)
    TextView txt_follows;

    @BindView(R.id.iv_room)
    ImageView iv_room;


    @BindView(R.id.bottomLayout)
    LinearLayout bottomLayout;
    @BindView(R.id.zanCountTv)
    TextView mFavourBtn;
    @BindView(R.id.videoChat_layout)
    LinearLayout mVideoChatLayout;
    @BindView(R.id.message_layout)
    LinearLayout messageLayout;

    @BindView(R.id.img_user)
    ImageView img_user;
    @BindView(R.id.img_follow)
    ImageView img_follow;

    /**
     * Kept in a field so the item click handler can dismiss the dialog it belongs to.
     */
    private AlertDialog reportDialog;
    @BindView(R.id.toptitleayout)
    LinearLayout topbarLayout;
    @BindView(R.id.titleLayout)
    LinearLayout titleLayout;
    @BindView(R.id.text1)
    TextView text1;
    @BindView(R.id.text2)
    TextView text2;
    @BindViews({R.id.text1, R.id.text2})
    TextView[] titles;
    @BindView(R.id.cursorLine)
    View cursorLine;
    @BindView(R.id.tabChildLayout)
    RelativeLayout tabChildLayout;
    @BindView(R.id.fragmentviewPager)
    ViewPager fragmentviewPager;
    /**
     * Cursor width in pixels, computed in setupCursorLine as about half the title row.
     */
    private float cursorOffset;
    private MemberChildInfoFragm childInfoFragment;
    private VideoFragment videoFragment;

    private String userId;
    /**
     * Copied from the invite_show extra, which defaults to 0; only -1 opens the invite dialog.
     */
    private int inviteShowFlag;

    @BindView(R.id.view_ranking_list)
    LinearLayout view_ranking_list;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member_new;
    }

    @Override
    protected void setWindowFlags() {
        // FLAG_SECURE keeps this window's contents out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void initListener() {

    }

    private void setupBanners() {
        indicators.setGravity(Gravity.CENTER);
        // A new adapter would also be added as another page-change listener, so later calls only
        // hand the rebuilt banners list to the existing one.
        if (bannerAdapter == null) {
            bannerAdapter = new BannerAdapter(this, photoViewPager, indicators, bannerWidth,
                    bannerHeight);
            photoViewPager.setAdapter(bannerAdapter);
            photoViewPager.addOnPageChangeListener(bannerAdapter);
            bannerAdapter.setData(banners);
        } else {
            bannerAdapter.setData(banners);
        }

        // The listener is replaced on each call and reads banners at click time. It sends every
        // current cover URL, plus the tapped index, to ImagePagerActivity.
        bannerAdapter.setOnBannerClickListener(new BannerAdapter.BannerClickListener() {

            @Override
            public void onBannerClick(View v, int position) {
                // URLs are copied in list order, so position matches the tapped banner.
                String[] images = new String[banners.size()];
                for (int i = 0; i < banners.size(); i++) {
                    images[i] = banners.get(i).getCover();
                }
                Intent intent = new Intent(MemberInfoActivity.this, ImagePagerActivity.class);
                intent.putExtra("image_urls", images);
                intent.putExtra("image_index", position);
                startActivity(intent);
            }

        });
    }

    /**
     * 标题栏测量完成后设置指示线的宽度
     */
    private void setupCursorLine() {
        // The listener stays attached and runs before every draw, but it does its work only on the
        // first pass, once layout has given titleLayout its width. Example: a 1080 px row and a 2
        // dp line of 6 px give a cursor 1080 / 2 - 6 = 534 px wide (integer division) and 6 px
        // tall.
        titleLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!cursorInitialized) {

                    int lineWidth = DensityUtils.dp2px(MemberInfoActivity.this, 2);
                    cursorOffset = (titleLayout.getWidth() / 2 - lineWidth);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) cursorOffset,
                            lineWidth);
                    cursorLine.setLayoutParams(layoutParams);
                    titles[currentTab].setTextColor(getResources().getColor(R.color.halfTran_70));
                    // The page listener is registered only here, so the cursor starts following
                    // swipes only after it has been sized.
                    setupPageListener();
                    cursorInitialized = true;
                }
                // Returning true lets the frame go on to draw.
                return true;
            }
        });
    }


    private void setupPageListener() {
        fragmentviewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // tail is the scroll position in pages, and each page moves the cursor by half the
                // title row. Example: with a width of 1080, position 0 and an offset of 0.5 give
                // tail 0.5 and distance 270 px; resting on page 1 gives 540 px, under the second
                // title.
                float tail = positionOffset + position;
                float distance = (titleLayout.getWidth() * (tail / 2));
                // When the stored language value equals 2, the cursor moves along x in the
                // negative direction.
                if (PrefsManager.getInstance().getInt("language") == 2) {
                    ViewPropertyCompat.setTranslationX(cursorLine, -distance);
                } else {
                    ViewPropertyCompat.setTranslationX(cursorLine, distance);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The previous title's colour is restored before currentTab moves, so only one
                // title stays highlighted.
                titles[currentTab].setTextColor(getResources().getColor(R.color.black3));

                currentTab = position;
                titles[currentTab].setTextColor(getResources().getColor(R.color.halfTran_70));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void showInviteDialog() {
        if (inviteShowFlag == -1) {
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };
            DialogUtil.showConfirmDialog(this,
                    true,
                    R.string.welcome_title,
                    R.string.invite_desc,
                    cancelListener, null);
        }
    }

    private void setupFragmentAdapter() {
        // getItem returns the same fragment instances that bindBroadcasterInfo later updates.
        // Position 0 returns childInfoFragment as it is, so initData creates that fragment before
        // this call. Position 1 creates videoFragment only if it is still null.
        fragmentviewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return pageCount;
            }

            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return childInfoFragment;
                    case 1:
                        if (videoFragment == null) {
                            videoFragment = VideoFragment.newInstance(MemberInfoActivity.this);
                        }
                        return videoFragment;
                    default:
                        return null;
                }
            }
        });
    }

    /**
     * The profile being shown. initData sets it from the Object_data extra, or
     * parseBroadcasterInfo sets it from the server reply; FollowCallback and UpdateLikeTask write
     * its follow state and like count.
     */
    Broadcaster broadcaster;

    /**
     * 排行榜
     */
    private void showRankingList() {
        // Does nothing when the list is null or empty. Otherwise the strip is shown with at most
        // six portraits, always followed by an arrow image. Example: 8 entries give 6 avatars plus
        // the arrow.
        if (broadcaster.getLeaderboardArrs() != null && broadcaster.getLeaderboardArrs().size() > 0) {
            view_ranking_list.setVisibility(View.VISIBLE);

            // One params object is shared by every avatar view: 40 dp square with a 4 dp end
            // margin.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(this, 40.0f), DensityUtils.dp2px(this, 40.0f));
            layoutParams.setMarginEnd(DensityUtils.dp2px(this, 4));

            // Clearing first stops a repeated call from adding a second set of avatars.
            view_ranking_list.removeAllViews();

            int i = 0;
            for (LeaderboardArr leaderboardArr : broadcaster.getLeaderboardArrs()) {
                i++;
                if (i <= 6) { //封顶六张头像
                    ImageView iv = new ImageView(this);
                    iv.setLayoutParams(layoutParams);
                    GlideUtils.loadAvatar(leaderboardArr.getPortrait(), iv);
                    view_ranking_list.addView(iv);
                }
            }

            ImageView iv = new ImageView(this);
            iv.setImageResource(R.mipmap.ic_arrow);

            view_ranking_list.addView(iv);

        }


    }

    /**
     * Reached through message 10002 after mediaCallback has set the photo and video lists on
     * broadcaster. The birthday, follow state and banner steps each catch their own exceptions, so
     * a failure in one still lets the rest of the views fill.
     */
    private void bindBroadcasterInfo() {
        if (broadcaster != null) {
            txt_nickname.setText(broadcaster.getNickname());
            // The ID line shows userId from the launch intent, not a field of broadcaster.
            memeTv.setText(userId);
            GlideUtils.loadAvatar(broadcaster.getPortrait(), img_user);
            // 星座
            if (!TextUtils.isEmpty(broadcaster.getBirthday())) {
                try {
                    // The birthday is parsed from a numeric string to a long for DateUtils. A
                    // non-numeric value throws NumberFormatException and leaves both age and sign
                    // unset; sexTv receives the age.
                    sexTv.setText(String.valueOf(DateUtils.getAge(Long.valueOf(broadcaster.getBirthday()).longValue())));
                    // The month from DateUtils.getMonth is incremented by one before ZodiacUtil
                    // matches it and the day against the xingzuo names.
                    int month = DateUtils.getMonth(Long.valueOf(broadcaster.getBirthday()).longValue()) + 1;
                    int day = DateUtils.getDay(Long.valueOf(broadcaster.getBirthday()).longValue());
                    String zodiac = ZodiacUtil.getZodiacSign(month, day,
                            getResources().getStringArray(R.array.xingzuo));
                    xingzuoTv.setText(zodiac);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            //关注
            try {
                updateFollowState(broadcaster.getFollowState());
            } catch (Exception e) {
                e.printStackTrace();
            }

            int chargeMoney = broadcaster.getCharge();
            if (chargeMoney <= 0) {
                // A charge of 0 or less hides the price, but INVISIBLE keeps its space in the
                // layout.
                priceDescTv.setVisibility(View.INVISIBLE);
            } else {
                priceDescTv.setText(getString(R.string.call_price, chargeMoney));
            }

            // 没有照片时用头像作为轮播图
            try {
                banners.clear();
                List<MediaEntity> mediaEntities = new ArrayList<>();
                // Null photos leave the empty local list in use. When getPhotos returns an empty
                // list, the portrait entry is appended to that same list on broadcaster.
                if (broadcaster.getPhotos() != null) {
                    mediaEntities = broadcaster.getPhotos();
                }
                if (mediaEntities != null && mediaEntities.size() == 0) {
                    MediaEntity mediaEntity = new MediaEntity();
                    mediaEntity.setUrl(broadcaster.getPortrait());
                    List<MediaEntity> portraitList = new ArrayList<>();
                    portraitList.add(mediaEntity);
                    mediaEntities.addAll(portraitList);
                }
                // Each media URL becomes one banner cover, in list order.
                for (MediaEntity entity : mediaEntities) {
                    BannersEntity bannersEntity = new BannersEntity();
                    bannersEntity.setCover(entity.getUrl());
                    banners.add(bannersEntity);
                }
                setupBanners();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The bottom action bar is removed when both the signed-in user and this profile have
            // auth 2.
            if (MyApplication.getUserInfo().getAuth() == 2 && broadcaster.getAuth() == 2) {
                bottomLayout.setVisibility(View.GONE);
            }


            // 延迟刷新子页面
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed task runs on the main thread and skips the update if the screen
                    // has closed in the meantime. The video tab is selected when videos exist, and
                    // the ranking strip is built last.
                    if (!isFinishing() && !isDestroyed()) {
                        videoFragment.updateInfo(broadcaster);
                        childInfoFragment.updateInfo(broadcaster);
                        if (broadcaster.getVideos() != null && broadcaster.getVideos().size() > 0) {
                            fragmentviewPager.setCurrentItem(1);
                        }
                        showRankingList();
                    }
                }
            }, 500);
        }
    }

    @OnClick({
            R.id.top_bar_backImg,
            R.id.top_bar_rightImg,
            R.id.text1,
            R.id.text2,
            R.id.message_layout,
            R.id.videoChat_layout,
            R.id.zanCountTv,
            R.id.follow_layout,
            R.id.view_ranking_list

    })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_backImg:
                finish();
                break;
            case R.id.top_bar_rightImg:
                // On one's own profile the top-right icon broadcasts main_activity_intent and
                // returns, instead of opening the report and blacklist menu.
                if (userId.equals(PrefsManager.getInstance().getUserId())) {
                    Intent intent = new Intent();
                    /* 指定intent的动作 */
                    intent.setAction("main_activity_intent");
                    sendBroadcast(intent);

                    return;
                }
                showMoreMenu();
                break;
            case R.id.text1:
                if (fragmentviewPager != null && currentTab != 0) {
                    fragmentviewPager.setCurrentItem(0);
                }
                break;
            case R.id.text2:
                if (fragmentviewPager != null && currentTab != 1) {
                    fragmentviewPager.setCurrentItem(1);
                }
                break;
            case R.id.message_layout:
                // The chat room, if there is one, goes with the intent. A missing broadcaster
                // stops the launch with a toast, because its nickname is needed.
                Intent intent = new Intent(MemberInfoActivity.this, ChatActivity.class);
                intent.putExtra("intend_data", userId);
                if (chatRoom != null) {
                    intent.putExtra("com_framework_app_UI_2_UI_KEY_OBJECT", chatRoom);
                }
                if (broadcaster == null) {
                    showToast(getResources().getString(R.string.request_err));
                    return;
                }
                intent.putExtra("nickname", broadcaster.getNickname());
                startActivity(intent);
                break;
            case R.id.videoChat_layout:
                tryStartChat();
                break;
            case R.id.zanCountTv:
            case R.id.follow_layout:
                // Users cannot follow themselves. A known state of 0 sends follow (1); any other
                // state, or a missing broadcaster, sends unfollow (0).
                if (PrefsManager.getInstance().getUserId().equals(userId)) {
                    showToast(getResources().getString(R.string.cannot_like_self));
                    return;
                }
                if (broadcaster != null && broadcaster.getFollowState() == 0) {
                    toggleFollow(1);
                } else {
                    toggleFollow(0);
                }
                break;
            case R.id.view_ranking_list:
                Intent intent1 = new Intent(MemberInfoActivity.this, RankActivity.class);
                Bundle bundle = new Bundle();
                // The whole broadcaster object is passed to RankActivity, and it is null if the
                // profile has not loaded.
                bundle.putSerializable("broadcaster", broadcaster);
                intent1.putExtras(bundle);
                startActivity(intent1);
                break;

            default:
                break;
        }
    }

    public void showReportDialog() {
        final String[] report = getResources().getStringArray(
                R.array.report);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        // The dialog is built only once the profile has loaded; its title appends the nickname to
        // the report label.
        if (broadcaster != null) {
            String nickname = broadcaster.getNickname();
            builder.setTitle(getResources().getString(R.string.report)
                    + nickname);
            builder.setItems(report, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The success toast and dismissal come before the report request. The request
                    // sends the reason text chosen at index which, and MemberInfoReportAltCallback
                    // receives the reply.
                    showToast(getResources().getString(R.string.retport_succ));
                    reportDialog.dismiss();
                    ApiClient.getInstance().report(userId, report[which], new MemberInfoReportAltCallback(MemberInfoActivity.this));

                }
            });

            reportDialog = builder.create();
            reportDialog.show();
        }
    }

    public void showMoreMenu() {
        // The sheet offers two actions. Report opens showReportDialog; blacklist sends
        // addBlacklist for userId, and MemberInfoReportCallback handles the reply.
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(MemberInfoActivity.this);
        actionSheetDialog.builder();
        actionSheetDialog.setCancelable(false);
        actionSheetDialog.setCanceledOnTouchOutside(true);
        actionSheetDialog.addSheetItem(getResources().getString(R.string.report)
                , ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        showReportDialog();
                    }
                });

        actionSheetDialog.addSheetItem(getResources().getString(R.string.blacklist)
                , ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        ApiClient.getInstance().addBlacklist(userId, new MemberInfoReportCallback(MemberInfoActivity.this));
                    }
                });
        actionSheetDialog.setTextColor(Color.BLUE);
        actionSheetDialog.show();
    }

    /**
     * 关注状态变化后发送关注消息并通知主界面
     */
    void notifyFollowChanged(int state) {
        String autoMsg = null;
        int index = DateUtils.randomInt(chatAutoMessages.length, 0);
        try {
            autoMsg = chatAutoMessages[index];
        } catch (Exception e) {
            e.printStackTrace();
            autoMsg = getResources().getString(R.string.like_auto_send);
        }
        // Only a follow (state 1) sends the fixed follow text to the member; both directions then
        // broadcast main_activity_receive.
        if (state == 1) {
            MessageController.sendTextMessage(userId, getString(R.string.fouse_message));
        }
        Intent intent = new Intent();
        /* 指定intent的动作 */
        intent.setAction("main_activity_receive");
        sendBroadcast(intent);
    }

    /**
     * Time of the last successful follow change, which UpdateLikeTask sets. It starts at 0, so the
     * first tap always passes the 5000 ms check in toggleFollow.
     */
    long lastFollowTime = 0;

    private void toggleFollow(int state) {
        // A request goes out only if more than 5000 ms have passed since lastFollowTime. A refused
        // tap also moves lastFollowTime to now. Example: after a change at t, a tap at t+3000 is
        // refused, and the next tap must come after t+8000.
        if (new Date().getTime() - lastFollowTime > 5000) {
            // FollowCallback carries the requested state so the reply can apply it to broadcaster.
            ApiClient.getInstance().follow(userId, state, new FollowCallback(this, state));
        } else {
            lastFollowTime = new Date().getTime();
            showToast(getString(R.string.too_frequent));
        }

    }

    /**
     * 根据关注状态更新图标和点赞数
     */
    final void updateFollowState(int state) {
        // States 0 and 1 choose the star and follow icons. Any other value leaves the icons as
        // they were but still refreshes both counters. Both text views show the like count, so
        // broadcaster must already be set.
        if (state == 0) {
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_xingxing_white);
            // setCompoundDrawables draws only within explicit bounds, so the intrinsic minimum
            // size is set first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mFavourBtn.setCompoundDrawables(drawable, null, null, null);

            img_follow.setImageResource(R.mipmap.icon_follow);
        } else if (state == 1) {
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_xingxing);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mFavourBtn.setCompoundDrawables(drawable, null, null, null);

            img_follow.setImageResource(R.mipmap.icon_follow_on);
        }
        mFavourBtn.setText(String.valueOf(broadcaster.getLikeCount()));
        txt_follows.setText(String.valueOf(broadcaster.getLikeCount()));
    }

    @Override
    protected void initData() {
        String[] tabTitles = {
                getResources().getString(R.string.self_title),
                getResources().getString(R.string.video_tag),
        };
        // The info title comes first and the video title second, matching adapter positions 0 and
        // 1.
        titles[0].setText(tabTitles[0]);
        titles[1].setText(tabTitles[1]);

        // ViewPager raises any offscreen limit below 1 to 1, so the neighbouring tab is still kept
        // alive.
        fragmentviewPager.setOffscreenPageLimit(0);
        setupCursorLine();
        // childInfoFragment must exist before setupFragmentAdapter, because getItem(0) returns the
        // field directly.
        childInfoFragment = new MemberChildInfoFragm();
        videoFragment = VideoFragment.newInstance(this);
        setupFragmentAdapter();
        MyApplication.getInstance().addActivity(this);

        userId = getIntent().getStringExtra("intend_data");
        // Without a Broadcaster in Object_data, the profile is requested first and the media list
        // follows through message 30302. With one, the media list is requested right away.
        if (getIntent().getSerializableExtra("Object_data") == null) {
            loadBroadcasterInfo(userId);
        } else {
            broadcaster = (Broadcaster) getIntent().getSerializableExtra("Object_data");
            loadMediaList();
        }

    }

    @Override
    protected void initView() {
        initStatusBar();
        // From API 23 on, the top bar gets a top margin equal to the system status_bar_height
        // dimension. A missing resource (id 0) leaves the bar unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                int height = getResources().getDimensionPixelSize(resourceId);
                // The new params take the current width and height, and only a top margin is
                // added.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(topbarLayout.getLayoutParams());
                layoutParams.setMargins(0, height, 0, 0);
                topbarLayout.setLayoutParams(layoutParams);

            }
        }
        inviteShowFlag = getIntent().getIntExtra("invite_show", 0);
        getIntent().getBooleanExtra("push_tag", false);
        LocationManager.getInstance().readProvinceData();

        chatAutoMessages = getResources().getStringArray(R.array.chat_auto);
        bannerWidth = AppUtil.getInstance().screenWidth;
        bannerHeight = bannerWidth;
        topRightImg.setImageResource(R.mipmap.icon_report);

        showInviteDialog();

        // A chat room passed by the caller shows the room icon, and tapping it opens
        // ChatRoomActivity with that room. Without one, the icon is removed from the layout.
        chatRoom = (ChatRoomModel) ChatRoomHelper.getIntentData(this);
        if (chatRoom != null) {
            iv_room.setVisibility(View.VISIBLE);
            iv_room.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatRoomHelper.openActivity(MemberInfoActivity.this, ChatRoomActivity.class, chatRoom);
                }
            });
        } else {
            iv_room.setVisibility(View.GONE);
        }

    }

    protected void parseBroadcasterInfo(String result) {
        BroadcasterInfoResult res = JsonUtils.fromJson(result, BroadcasterInfoResult.class);

        // A null parse or a non-zero result leaves the views as they are. On success a
        // SimpleBroadcaster summary goes into BroadcasterCache, and message 30302 moves on to the
        // media list.
        if (res != null && res.getResult() == 0) {
            broadcaster = res.getData();
            SimpleBroadcaster simpleBroadcaster = new SimpleBroadcaster(broadcaster);
            BroadcasterCache.getInstance().put(simpleBroadcaster);
            // 资料加载完成，接着加载媒体列表
            handler.obtainMessage(30302)
                    .sendToTarget();
        }
    }

    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            // 资料和媒体加载完成，刷新界面
            case 10002:
                // The message can arrive after a network reply that came back late, so views are
                // bound only while the activity is still alive.
                if (!isDestroyed() && !isFinishing()) {
                    bindBroadcasterInfo();
                }
                break;
            // 网络信号差
            case 30305:
                DialogUtil.dismissLoading();
                showToast(getString(R.string.the_signal_is_not_good));
                break;
            case 30302:
                loadMediaList();
                break;
            default:
                break;
        }
    }

    public void loadBroadcasterInfo(String targetId) {
        ApiClient.getInstance().getBroadcasterInfo(targetId, new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> headers) {
                // A failed profile request posts message 104 with the network error text to
                // handler.
                handler.obtainMessage(104, getString(R.string.request_net_err))
                        .sendToTarget();
            }

            @Override
            public void onSuccess(String result) {
                parseBroadcasterInfo(result);
            }
        });
    }

    ChatRoomModel chatRoom = null;

    private void tryStartChat() {
        // Checks run in order: own profile, missing profile, then state 2, which shows a busy
        // toast. startCall runs only when none of them apply.
        if (PrefsManager.getInstance().getUserId().equals(userId)) {
            showToast(getResources().getString(R.string.cannot_chat_self));
            return;
        }

        if (broadcaster == null) {
            showToast(getResources().getString(R.string.request_err));
        } else if (broadcaster.getState() == 2) {
            showToast(getResources().getString(R.string.is_busy));
        } else {
            startCall();
        }

    }

    private void startCall() {

        int chargeMoney = 0;
        // Only profiles with auth 2 have a charge, read from getChargeValues, and a value of 0 or
        // less stops with an error toast. Other profiles keep a charge of 0, so the balance check
        // passes for any deposit of 0 or more. Example: a charge of 50 with a deposit of 30 opens
        // the buy prompt.
        if (broadcaster.getAuth() == 2) {
            chargeMoney = broadcaster.getChargeValues();
            if (chargeMoney <= 0) {
                showToast(getString(R.string.request_err));
                return;
            }
        }

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        if (MyApplication.getUserInfo().getDeposit() < chargeMoney) {

            DialogInterface.OnClickListener okListen = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The OK button opens AccountActivity with the argument "0".
                    openActivity(AccountActivity.class, "0");
                }
            };

            DialogUtil.showConfirmDialog(MemberInfoActivity.this,
                    R.string.prompt_buy,
                    R.string.dialog_buy_diamond,
                    okListen, cancelListener);

        } else {
            // While a chat room screen is active, RoomDialogActivity is shown first. The call
            // starts only from its callback.
            if (ChatRoomActivity.isActive) {
                Intent intent = new Intent(this, RoomDialogActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // The callback is stored after RoomDialogActivity starts. It launches
                // CallingChatActivity with the same three extras as the direct path below.
                RoomDialogActivity.CallbackHolder.setCallback(new RoomDialogActivity.CallbackHolder.Callback() {
                    @Override
                    public void callback() {
                        Intent intentChat = new Intent(MemberInfoActivity.this, CallingChatActivity.class);
                        intentChat.putExtra("remote_user", userId);
                        intentChat.putExtra("tOK_edsx_Mode", "AES-128-XTS");
                        intentChat.putExtra("xdL_encr_key_", "");
                        startActivity(intentChat);
                    }
                });

            } else {
                Intent intent = new Intent(this, CallingChatActivity.class);
                intent.putExtra("remote_user", userId);
                intent.putExtra("tOK_edsx_Mode", "AES-128-XTS");
                intent.putExtra("xdL_encr_key_", "");
                startActivity(intent);
            }

        }
    }

    /**
     * Photos and videos are requested in one call for userId, and mediaCallback handles the reply.
     */
    public void loadMediaList() {
        //All图片\视频合并
        ApiClient.getInstance().getMediaList("all", userId, true, mediaCallback);
    }

    /**
     * 媒体列表回调，按照片和视频分类
     */
    HttpCallback mediaCallback = new HttpCallback() {

        @Override
        public void onSuccess(String result) {
            LogUtils.debug("response", result);
            DialogUtil.dismissLoading();
            MediaResult res = JsonUtils.fromJson(result, MediaResult.class);
            if (res != null) {
                List<MediaEntity> videos = new ArrayList<MediaEntity>();
                List<MediaEntity> photos = new ArrayList<MediaEntity>();
                // Entries of type photo go to photos and all other types to videos. An empty or
                // missing list still sets two empty lists and posts 10002, so the profile is bound
                // either way.
                if (res.getData() != null && res.getData().size() > 0) {
                    for (MediaEntity entity : res.getData()) {
                        if (entity.getType().equals("photo")) {
                            photos.add(entity);
                        } else {
                            videos.add(entity);
                        }
                    }
                }
                // Both lists are written to broadcaster before 10002 is sent, so
                // bindBroadcasterInfo sees them.
                broadcaster.setVideos(videos);
                broadcaster.setPhotos(photos);
                handler.sendEmptyMessage(10002);
            }
        }

        @Override
        public void onFailure(Map<String, ?> headers) {
            // A failure only hides the loading dialog; no 10002 is posted, so the profile is not
            // bound.
            DialogUtil.dismissLoading();
        }
    };
}
