/*
 * Plays one broadcaster video in a screenshot-protected page and shows that broadcaster's profile
 * beside it, with like, chat, call, report and ranking actions. initData reads the video URL,
 * thumbnail and broadcaster from the intent; when neither URL is given it fetches the profile, and
 * broadcasterInfoCallback then posts message 10002 to bind the profile and 101 with the chosen
 * video URL, which doHandler acts on only while isActive holds. Liking runs postLike, then
 * LikeCallback, then LikeUpdater, which calls back into onFollowChanged and updateLikeState and
 * sets lastLikeTime. onPause stops and releases the player.
 */
package com.weltatra.yizhiliao.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.activity.video.CallingChatActivity;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.data.cache.BroadcasterCache;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.LeaderboardArr;
import com.weltatra.yizhiliao.entity.MediaEntity;
import com.weltatra.yizhiliao.entity.SimpleBroadcaster;
import com.weltatra.yizhiliao.listener.VideoStateListener;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.utils.DateUtils;
import com.weltatra.yizhiliao.utils.DensityUtils;
import com.weltatra.yizhiliao.utils.DialogUtil;
import com.weltatra.yizhiliao.utils.GlideUtils;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.LogUtils;
import com.weltatra.yizhiliao.utils.MessageController;
import com.weltatra.yizhiliao.utils.PrefsManager;
import com.weltatra.yizhiliao.view.MyJzvdStd;

import java.util.Date;
import java.util.Map;

public class VideoViewPlayActivity extends BaseActivity {
    @BindView(R.id.avatarImg)
    ImageView avatarImg;
    @BindView(R.id.view_online)
    TextView view_online;
    @BindView(R.id.view_busy)
    TextView view_busy;
    @BindView(R.id.view_offline)
    TextView view_offline;
    @BindView(R.id.view_ranking_list)
    LinearLayout view_ranking_list;
    @BindView(R.id.view_info)
    LinearLayout view_info;
    @BindView(R.id.memberNameTv)
    TextView memberNameTv;
    @BindView(R.id.priceDescTv)
    TextView priceDescTv;
    @BindView(R.id.memeTv)
    TextView memeTv;
    @BindView(R.id.videoView)
    MyJzvdStd videoView;
    @BindView(R.id.btn_close)
    ImageView btn_close;
    @BindView(R.id.btn_call)
    LinearLayout btn_call;
    @BindView(R.id.img_like)
    ImageView img_like;
    @BindView(R.id.btn_replay)
    LinearLayout btn_replay;
    @BindView(R.id.img_bg)
    ImageView img_bg;
    @BindView(R.id.txt_like)
    TextView txt_like;
    @BindView(R.id.play_finish)
    LinearLayout play_finish;
    @BindView(R.id.ly_loding)
    RelativeLayout ly_loding;
    @BindView(R.id.ly_rank)
    LinearLayout ly_rank;
    @BindView(R.id.progressbar_degree)
    ProgressBar progressbar_degree;
    /**
     * Handler messages and bindBroadcaster are ignored while this is false. It becomes true in
     * onResume, or early in initData, and false in onLeave.
     */
    private boolean isActive = false; // 是否处于前台
    private String videoUrl;
    private String thumbnailUrl;
    /**
     * Profile shown by the page; it starts as the intent extra, is replaced by the fetched
     * profile, and LikeCallback and LikeUpdater write its follow state and like count.
     */
    Broadcaster broadcaster;
    private AlertDialog reportDialog;
    private String[] chatAutoMessages;
    /**
     * Stays true when the intent carries no broadcaster, so such a page hides the info panel and
     * call button and closes itself when playback completes.
     */
    public boolean isSelfBroadcaster = true;
    /**
     * Epoch milliseconds of the last confirmed like or the last refused tap; postLike sends
     * nothing until more than 5000 ms have passed since it.
     */
    long lastLikeTime = 0;
    /**
     * Proxied form of the current video URL, kept so the replay button can restart the same
     * stream.
     */
    String proxyVideoUrl;
    /**
     * Set when playback completes and cleared when the player is prepared; while set,
     * bindBroadcaster adds no ranking avatars.
     */
    private boolean isVideoCompleted = false;

    /**
     * The chat and call buttons share one path, and tapping the avatar opens the profile page and
     * then closes this one.
     */
    @OnClick({R.id.btn_close, R.id.videoChat_layout, R.id.btn_call, R.id.btn_report, R.id.img_like, R.id.btn_replay, R.id.avatarImg, R.id.message_layout, R.id.view_ranking_list})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                exitPage();
                break;
            case R.id.videoChat_layout:
            case R.id.btn_call:
                tryStartCall();
                break;
            case R.id.btn_replay:
                // Replay reuses the proxied URL from the last playVideo call.
                play_finish.setVisibility(View.GONE);
                videoView.setUp(proxyVideoUrl, "");
                videoView.startVideo();
                break;
            case R.id.btn_report:
                showReportDialog();
                break;
            case R.id.avatarImg:
                openMemberInfo(broadcaster);
                exitPage();
                break;
            case R.id.img_like:
                // Liking yourself is refused; otherwise the tap toggles: follow state 0 requests
                // 1, and any other state requests 0.
                if (broadcaster.getUid().equals(PrefsManager.getInstance().getUserId())) {
                    showToast(getResources().getString(R.string.cannot_like_self));
                } else {
                    if (broadcaster.getFollowState() == 0) {
                        postLike(1);
                    } else {
                        postLike(0);
                    }
                }
                break;
            case R.id.message_layout:
                if (broadcaster == null) {
                    showToast(getResources().getString(R.string.request_err));
                } else {
                    Intent chatIntent = new Intent(this, ChatActivity.class);
                    chatIntent.putExtra("intend_data", broadcaster.getUid());
                    chatIntent.putExtra("nickname", broadcaster.getNickname());
                    startActivity(chatIntent);
                }
                break;
            case R.id.view_ranking_list:
                Intent intent = new Intent(this, RankActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("broadcaster", broadcaster);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    /**
     * Checks run in order: no profile, own profile, then state 2, each stopping with its own
     * toast; only a call that passes all three reaches startCall.
     */
    private void tryStartCall() {
        if (broadcaster == null) {
            showToast(getResources().getString(R.string.request_err));
            return;
        }
        if (PrefsManager.getInstance().getUserId().equals(broadcaster.getUid())) {
            showToast(getResources().getString(R.string.cannot_chat_self));
            return;
        }
        if (broadcaster.getState() == 2) {
            showToast(getResources().getString(R.string.is_busy));
            return;
        } else {
            startCall();
        }
    }

    private void exitPage() {
        finish();
    }

    @Override
    protected void onLeave() {
        // Clearing isActive makes later 101 and 10002 messages and the completion panel do nothing
        // until onResume.
        isActive = false;
    }

    @Override
    protected void initView() {
        if (broadcaster != null && !TextUtils.isEmpty(broadcaster.getPortrait()))
            GlideUtils.loadAvatar(broadcaster.getPortrait(), avatarImg);
    }

    /**
     * Code 101 plays the URL in msg.obj and 10002 binds the fetched profile, both only while the
     * page is active; 30305 dismisses the loading dialog and shows a weak-signal toast.
     */
    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            case 101://视频链接获取成功，播放视频
                if (isActive) {
                    String url = (String) msg.obj;
                    playVideo(url);
                }
                break;
            case 30305:
                DialogUtil.dismissLoading();
                showToast(getString(R.string.the_signal_is_not_good));
                break;
            case 10002:
                if (broadcaster != null && isActive) {//主播资料获取成功
                    bindBroadcaster(broadcaster);
                }
                break;
        }
    }

    @Override
    protected void initData() {
        initStatusBar();
        videoUrl = getIntent().getStringExtra("intend_data");
        thumbnailUrl = getIntent().getStringExtra("thumbnail");
        LogUtils.debug("videoUrl","videoUrl:" + videoUrl);
        String myUid = PrefsManager.getInstance().getUserId();
        // isSelfBroadcaster is recomputed only when a broadcaster extra exists, by comparing its
        // uid with the signed-in user's.
        if (getIntent().getSerializableExtra("broadcaster") != null) {
            broadcaster = (Broadcaster) getIntent().getSerializableExtra("broadcaster");
            isSelfBroadcaster = myUid.equals(broadcaster.getUid());
        }
        // The info panel appears only for someone else's profile and only when the current user's
        // auth is not 2; isActive is raised here so bindBroadcaster runs before onResume.
        if (!isSelfBroadcaster && broadcaster != null && MyApplication.getUserInfo().getAuth() != 2) {
            view_info.setVisibility(View.VISIBLE);
            isActive = true;
            bindBroadcaster(broadcaster);
        } else {
            view_info.setVisibility(View.GONE);
            btn_call.setVisibility(View.GONE);
        }
        Resources res = getResources();
        chatAutoMessages = res.getStringArray(R.array.chat_auto);
        // With no video and no thumbnail URL, the portrait becomes the background, the finished
        // panel shows without replay, and the profile is fetched; playback starts only if that
        // profile has a video.
        if (thumbnailUrl == null && videoUrl == null) {
            GlideUtils.loadBackground(broadcaster.getPortrait(),img_bg);
            img_bg.setVisibility(View.VISIBLE);
            play_finish.setVisibility(View.VISIBLE);
            btn_replay.setVisibility(View.GONE);
            ApiClient.getInstance().getBroadcasterInfo(broadcaster.getUid(), broadcasterInfoCallback);
            DialogUtil.showLoading(this, false);
        } else {
            // Otherwise a non-empty thumbnail covers the player until it is prepared, and a video
            // URL starts playback at once.
            if (!TextUtils.isEmpty(thumbnailUrl)) {
                GlideUtils.loadBackground(thumbnailUrl, img_bg);
                img_bg.setVisibility(View.VISIBLE);
            }
            if (videoUrl != null) {
                DialogUtil.showLoading(this);
                playVideo(videoUrl);
            }
        }
    }

    @Override
    protected void setWindowFlags() {
        // FLAG_SECURE keeps the window out of screenshots and screen recordings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitPage();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_play_video;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is reset and all players released when the page leaves the foreground; onResume
        // only sets isActive and does not restart the video.
        videoView.reset();
        Jzvd.releaseAllVideos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    public void showReportDialog() {
        Resources res = getResources();
        final String[] report = res.getStringArray(R.array.report);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (broadcaster != null) {
            String nickname = broadcaster.getNickname();
            builder.setTitle(getResources().getString(R.string.report) + nickname);
            // Picking a reason shows the success toast and closes the dialog before the report
            // with that reason string is sent.
            builder.setItems(report, (dialog, which) -> {
                showToast(getResources().getString(R.string.retport_succ));
                reportDialog.dismiss();
                ApiClient.getInstance().report(broadcaster.getUid(), report[which], new VideoViewPlayReportCallback(this));
            });
            reportDialog = builder.create();
            reportDialog.show();
        }
    }

    private void startCall() {
        // Cost stays 0 unless the broadcaster's auth is 2, in which case their charge must be
        // positive or the call is refused.
        int cost = 0;
        if (broadcaster.getAuth() == 2) {
            cost = broadcaster.getChargeValues();
            if (cost <= 0) {
                showToast(getString(R.string.request_err));
                return;
            }
        }
        // Example: a charge of 60 with a deposit of 50 opens the buy prompt, whose confirm opens
        // AccountActivity with "0"; a deposit of 60 starts the call. With cost 0 any non-negative
        // deposit passes.
        if (MyApplication.getUserInfo().getDeposit() < cost) {
            DialogUtil.showConfirmDialog(this, R.string.prompt_buy, R.string.dialog_buy_diamond,
                    (dialog, which) -> openActivity(AccountActivity.class,"0"), (dialog, which) -> {
                    });
        } else {
            Intent intent = new Intent(this, CallingChatActivity.class);//主叫
            // 用于自己主动呼叫对方
            intent.putExtra("remote_user", broadcaster.getUid());
            intent.putExtra("tOK_edsx_Mode", "AES-128-XTS");
            intent.putExtra("xdL_encr_key_", "");
            startActivity(intent);
        }
    }

    /**
     * Points the player at url through the application proxy and starts it, then installs the
     * prepared, completion and error listeners that drive the loading dialog, background and
     * finish panel.
     */
    private void playVideo(String url) {
        videoUrl = url;
        play_finish.setVisibility(View.GONE);
        btn_replay.setVisibility(View.VISIBLE);
        Glide.with(VideoViewPlayActivity.this).load(thumbnailUrl).into(videoView.posterImageView);
        // The player and the replay button use the proxied URL; videoUrl keeps the unproxied one.
        proxyVideoUrl = MyApplication.getProxy(VideoViewPlayActivity.this).getProxyUrl(videoUrl);
        videoView.setUp(proxyVideoUrl, "");
        videoView.startVideo();
        videoView.setOnPreparedListener(new VideoStateListener() {
            @Override
            public void onState(String url, int screen) {
                // Once prepared, the loading dialog and cover image go away and isVideoCompleted
                // is cleared, so a replay restores ranking avatars on the next bind.
                DialogUtil.dismissLoading();
                img_bg.setVisibility(View.GONE);
                videoView.setBackground(null);
                isVideoCompleted = false;
            }
        });
        // On completion your own video closes the page; someone else's shows the replay panel, but
        // only while the page is active.
        videoView.setOnCompletionListener((path, screen) -> {
            isVideoCompleted = true;
            if (isSelfBroadcaster) {
                exitPage();
            } else {
                if (isActive) {
                    btn_replay.setVisibility(View.VISIBLE);
                    play_finish.setVisibility(View.VISIBLE);
                }
            }
        });
        videoView.setOnErrorListener((path, screen) -> {
            DialogUtil.showAlert(this, R.string.prompt, R.string.video_loading_failed);
        });
    }

    /**
     * On result 0 with data it replaces broadcaster, caches a SimpleBroadcaster with its uid,
     * nickname and portrait, posts 10002, refreshes the like icon, and posts at most one 101
     * message with a video URL.
     */
    HttpCallback broadcasterInfoCallback = new HttpCallback() {
        @Override
        public void onSuccess(String msg) {
            LogUtils.debug("response", msg);
            DialogUtil.dismissLoading();
            BroadcasterInfoResult broadcasterInfoResult = JsonUtils.fromJson(msg, BroadcasterInfoResult.class);
            if (broadcasterInfoResult != null && broadcasterInfoResult.getResult() == 0 && broadcasterInfoResult.getData() != null) {
                LogUtils.debug("获得用户信息", broadcasterInfoResult.getData().toString());
                broadcaster = broadcasterInfoResult.getData();
                //新增用户信息缓存
                SimpleBroadcaster sb = new SimpleBroadcaster(broadcaster);
                sb.setUid(broadcaster.getUid());
                sb.setNickname(broadcaster.getNickname());
                sb.setPortrait(broadcaster.getPortrait());
                BroadcasterCache.getInstance().put(sb);
                handler.obtainMessage(10002).sendToTarget();

                //主播关注状态
                try {
                    // Any exception from the like refresh is printed and ignored so video
                    // selection below still runs.
                    updateLikeState(broadcaster.getFollowState());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //视频列表
                if (broadcaster.getVideos() != null && broadcaster.getVideoCount() > 0) {
                    for (MediaEntity video : broadcaster.getVideos()) {
                        if (video.isSelected()) {
                            handler.obtainMessage(101, video.getUrl()).sendToTarget();
                            return;
                        }
                    }
                    handler.obtainMessage(101, broadcaster.getVideos().get(0).getUrl()).sendToTarget();
                }
            }
        }

        @Override
        public void onFailure(Map<String, ?> params) {
            DialogUtil.dismissLoading();
        }
    };

    /**
     * Called by LikeUpdater after a confirmed change: following (state 1) saves a random canned
     * chat text through MessageController with id uid_time and sends a follow tip, while every
     * change broadcasts main_activity_receive.
     */
    void onFollowChanged(int followState) {
        int autoIndex = DateUtils.randomInt(chatAutoMessages.length, 0);
        String autoMessage = null;
        // An index outside chatAutoMessages, or any other failure here, falls back to the
        // like_auto_send string.
        try {
            autoMessage = chatAutoMessages[autoIndex];
        } catch (Exception e) {
            e.printStackTrace();
            autoMessage = getResources().getString(R.string.like_auto_send);
        }
        if (followState == 1) {//处于关注状态，发送消息
            Date now = new Date();
            long time = now.getTime();
            MessageController.saveText(autoMessage, broadcaster.getUid() + "_" + time, broadcaster.getUid());
            MessageController.sendTipMessage(broadcaster.getUid(), getString(R.string.fouse_message));
        }
        Intent intent = new Intent();
        intent.setAction("main_activity_receive");
        sendBroadcast(intent);
    }

    /**
     * Fills the info panel from the given profile: like count, name, online state, price, uid, and
     * up to six ranking avatars followed by an arrow.
     */
    private void bindBroadcaster(Broadcaster broadcaster) {
        if (!isActive) {
            return;
        }
        txt_like.setText(String.valueOf(broadcaster.getLikeCount()));
        memberNameTv.setText(broadcaster.getNickname());
        // 在线状态
        view_online.setVisibility(View.GONE);
        view_offline.setVisibility(View.GONE);
        view_busy.setVisibility(View.GONE);
        // A formatted value of "-1" counts as online, shown as busy when DND is set; any other
        // value shows offline.
        String lastTime = DateUtils.formatLastActive(this, broadcaster.getLastActiveAt());
        // 显示“在线”或“离线”
        if (lastTime.equals("-1")) {
            if (broadcaster.isDND()) {
                view_busy.setVisibility(View.VISIBLE);
            } else {
                view_online.setVisibility(View.VISIBLE);
            }
        } else {
            view_offline.setVisibility(View.VISIBLE);
        }
        //通话价格
        int chargeValues = broadcaster.getChargeValues();
        // A non-positive charge hides the price but, being INVISIBLE rather than GONE, keeps its
        // space.
        if (chargeValues > 0) {
            priceDescTv.setText(getString(R.string.call_price, chargeValues));
            priceDescTv.setVisibility(View.VISIBLE);
        } else {
            priceDescTv.setVisibility(View.INVISIBLE);
        }
        memeTv.setText(broadcaster.getUid());
        //排行榜
        int rankIndex = 0;
        if (broadcaster.getLeaderboardArrs() != null && broadcaster.getLeaderboardArrs().size() > 0) {
            ly_rank.setVisibility(View.VISIBLE);
            // One 40 dp square layout with a 4 dp end margin is shared by every avatar.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    DensityUtils.dp2px(this, 40.0F), DensityUtils.dp2px(this, 40.0F));
            lp.setMarginEnd(DensityUtils.dp2px(this, 4.0F));
            // Cleared first: the page binds again once the fetched profile arrives.
            view_ranking_list.removeAllViews();
            for (LeaderboardArr leaderboardArr : broadcaster.getLeaderboardArrs()) {
                // The counter rises before the check, so the seventh entry stops the loop: ten
                // entries give six avatars plus the arrow; after completion the first entry stops
                // it, leaving only the arrow.
                rankIndex++;
                if (rankIndex > 6 || isVideoCompleted) {
                    break;
                }
                ImageView rankView = new ImageView(this);
                rankView.setLayoutParams(lp);
                GlideUtils.loadAvatar(leaderboardArr.getPortrait(), rankView);
                view_ranking_list.addView(rankView);
            }
            ImageView arrowView = new ImageView(this);
            arrowView.setImageResource(R.mipmap.ic_arrow);
            view_ranking_list.addView(arrowView);
        } else {
            ly_rank.setVisibility(View.GONE);
        }
    }

    /**
     * 跳转到主播个人资料界面
     */
    private void openMemberInfo(Broadcaster broadcaster) {
        Intent intent = new Intent(this, MemberInfoActivity.class);
        intent.putExtra("intend_data", broadcaster.getUid());
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("Object_data", broadcaster);
        intent.putExtras(mBundle);
        startActivity(intent);
    }

    /**
     * State 0 shows the empty heart and 1 the red one; any other value leaves the icon as is,
     * while the count text is refreshed every time from broadcaster, so callers change the count
     * first.
     */
    void updateLikeState(int followState) {
        if (followState == 0) {//未关注
            img_like.setImageResource(R.mipmap.like_off);
        } else if (followState == 1) {//已关注
            img_like.setImageResource(R.mipmap.like_red);
        }
        txt_like.setText(String.valueOf(broadcaster.getLikeCount()));
    }

    /**
     * Example: a like confirmed at t=10000 sets lastLikeTime; taps at 13000 and 17000 are refused
     * and each moves lastLikeTime forward, so the next request goes out only after 22000. Sending
     * does not stamp the time; LikeUpdater does once the server confirms.
     */
    private void postLike(final int followState) {
        Date date = new Date();
        long curTime = date.getTime();
        if (curTime - lastLikeTime > 5000) {
            ApiClient.getInstance().follow(broadcaster.getUid(), followState, new LikeCallback(this, followState));
        } else {
            lastLikeTime = new Date().getTime();
            showToast(getString(R.string.too_frequent));
        }
    }

}
