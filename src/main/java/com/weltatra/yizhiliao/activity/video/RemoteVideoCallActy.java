/*
 * Runs the callee side of an incoming video call, from the first ring until the user joins or
 * declines. initData reads the channel and caller from the intent and shows cached caller details
 * at once. It also arms a single ring after one second and an automatic hang-up after thirty
 * seconds, and registers a listener for the caller cancelling. Accepting asks the server for a
 * join key, declining or timing out calls rejectCall, and a remote cancel calls cancelCall. Every
 * HTTP callback posts a code to handler, so doHandler reacts on the handler's thread, and
 * isForeground lets late results skip UI work.
 */
package com.weltatra.yizhiliao.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.activity.AccountActivity;
import com.weltatra.yizhiliao.agora.AgoraLoginManager;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.data.cache.BroadcasterCache;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.Message;
import com.weltatra.yizhiliao.entity.MessageBase;
import com.weltatra.yizhiliao.entity.SimpleBroadcaster;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.model.NoticeManager;
import com.weltatra.yizhiliao.result.JoinKeyResult;
import com.weltatra.yizhiliao.utils.CallRinger;
import com.weltatra.yizhiliao.utils.DialogUtil;
import com.weltatra.yizhiliao.utils.GlideUtils;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.LogUtils;
import com.weltatra.yizhiliao.utils.PrefsManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Incoming video call screen. It rings, shows the caller, and then either joins the call or hangs
 * up. Every network result comes back through handler as a message code handled in doHandler.
 */
public class RemoteVideoCallActy extends BaseActivity {
    private static final String TAG = "RemoteVideoCallActy";
    /**
     * Set in initData and cleared in onRelease, so other screens can reach the live instance.
     */
    public static RemoteVideoCallActy instance = null;

    /**
     * Channel id from the intent. isChannelZero treats the value "0" as having no channel, and
     * then Accept opens the buy dialog instead of joining.
     */
    private String channel;
    private String remoteUser;

    @BindView(R.id.avatarImg)
    ImageView avatarImg;

    @BindView(R.id.nameTv)
    TextView nameTv;

    @BindView(R.id.avatarimgbg)
    ImageView avatarimgBg;

    private String nickname;


    private CallRinger ringer;

    /**
     * Kept as fields so that removeCallbacks can cancel the exact runnables posted in initData.
     * hangUp and Accept remove cancelTask, and onDestroy removes both.
     */
    private RingerTimeoutTask ringerTask;

    private CancelCallTask cancelTask;

    private String callExtra;

    private NoticeManager noticeManager;

    /**
     * Set when the join key request returns result 8. It makes a later successful rejectCall send
     * the call-end chat message instead of refuseInvite, and it is cleared at the start of every
     * 10301 result.
     */
    private boolean balanceInsufficient = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_remote_call;
    }


    @Override
    public void doHandler(android.os.Message msg) {
        // Codes 104 and 10301 come from joinCallback. Code 10304 comes from a hangUpCallback
        // failure and from both cancelCallback outcomes, 10305 from hangUpCallback success, and
        // 10001 is sent by initData.
        switch (msg.what) {
            case 104: // joining the call failed
                DialogUtil.dismissLoading();
                showLongToast((String) msg.obj);
                hangUp();
                break;
            case 10001: // broadcaster info available
                // onDestroy and the cancel listener both clear isForeground, so a caller update
                // that arrives after a cancel or after destroy touches no views.
                if (!isForeground) {
                    break;
                }
                // Auth value 2 is the only case that shows the price row. Other values leave
                // ly_diamond as the layout sets it.
                if (broadcaster.getAuth() == 2) {
                    ly_diamond.setVisibility(View.VISIBLE);
                    priceTv.setText(getString(R.string.call_price, broadcaster.getChargeValues()));
                }
                GlideUtils.loadRound(broadcaster.getPortrait(),
                        6,
                        avatarImg,
                        R.mipmap.default_avatar);
                GlideUtils.loadBackground(broadcaster.getPortrait(), avatarimgBg);
                nickname = broadcaster.getNickname();
                nameTv.setText(nickname);

                // Caching the slim copy lets the next incoming call from this uid show its avatar
                // and name in initData before the full object arrives.
                BroadcasterCache.getInstance().put(new SimpleBroadcaster(broadcaster));
                // The level badge shows only when isValid is 1 and level is 1 or 2. For example,
                // isValid 1 with level 3 hides it.
                if (broadcaster.getIsValid() == 1) {
                    img_level.setVisibility(View.VISIBLE);
                    if (broadcaster.getLevel() == 1) {
                        img_level.setImageResource(R.mipmap.icon_package01);
                    } else if (broadcaster.getLevel() == 2) {
                        img_level.setImageResource(R.mipmap.icon_package);
                    } else {//其他等级
                        img_level.setVisibility(View.GONE);
                    }
                } else {
                    img_level.setVisibility(View.GONE);
                }
                break;
            case 10301: // join key received
                DialogUtil.dismissLoading();
                balanceInsufficient = false;
                JoinKeyResult joinKeyResult = JsonUtils.fromJson((String) msg.obj, JoinKeyResult.class);
                // Result 0 stores joinKey and expireAt in PrefsManager and tells the caller over
                // Agora that the invite is accepted. It then opens VideoChatAnchorActivity with
                // the channel, the caller uid, the join data and, when known, the broadcaster.
                // This screen is not finished here.
                if (joinKeyResult != null && joinKeyResult.getResult() == 0) {
                    String key = joinKeyResult.getData().getKey();
                    PrefsManager.getInstance().putString("joinKey", key);
                    PrefsManager.getInstance().putString("expireAt", joinKeyResult.getData().getExpireAt());
                    Intent intent = new Intent(RemoteVideoCallActy.this, VideoChatAnchorActivity.class);//直接跳转到接收页面
                    intent.putExtra("remote_user", remoteUser);
                    if (broadcaster != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Object_data", broadcaster);
                        intent.putExtras(bundle);
                    }
                    LogUtils.log(TAG, "进入房间成功 发送 InviteAccept ,转到接听页面 channel" + channel + "|remoteUser" + remoteUser);
                    runOnUiThread(() -> AgoraLoginManager.getInstance().acceptInvite(channel, remoteUser));
                    LogUtils.log(TAG, "");
                    intent.putExtra("ecHANEL", channel);
                    intent.putExtra("join_entity", joinKeyResult.getData());
                    intent.putExtra("tOK_edsx_Mode", "AES-128-XTS");
                    intent.putExtra("xdL_encr_key_", "");
                    startActivity(intent);
                } else if (joinKeyResult != null && joinKeyResult.getResult() == 8) {//余额不足
                    sendCallEndMessage();
                    balanceInsufficient = true;
                    if (!isForeground) {
                        break;
                    }
                    DialogUtil.showConfirmDialog(RemoteVideoCallActy.this,
                            R.string.prompt_buy,
                            R.string.dialog_buy_diamond,
                            (dialog, which) -> {
                                openActivity(AccountActivity.class, "0");
                            },
                            (dialog, which) -> {
                                hangUp();
                            });
                } else if (joinKeyResult != null && joinKeyResult.getMessage() != null) {
                    showToast(joinKeyResult.getMessage());
                    hangUp();
                } else {
                    showToast(getString(R.string.request_net_err));
                    hangUp();
                }
                break;
            case 10304: // call cancelled, or request failed
                // Refuses the invite over Agora whatever the HTTP outcome, then closes the screen
                // unless it is already finishing.
                AgoraLoginManager.getInstance().refuseInvite(channel, remoteUser);
                if (!isFinishing()) {
                    DialogUtil.dismissLoading();
                    finish();
                }
                break;
            case 10305: // hang up succeeded
                DialogUtil.dismissLoading();
                // After a result-8 join, the caller is told through the call-end chat message
                // rather than through refuseInvite.
                if (balanceInsufficient) {
                    sendCallEndMessage();
                } else {
                    AgoraLoginManager.getInstance().refuseInvite(channel, remoteUser);
                }
                finish();
                break;
        }
    }

    /**
     * Both outcomes post to handler, so the result is handled in doHandler and not on the
     * callback's thread.
     */
    HttpCallback joinCallback = new HttpCallback() {

        @Override
        public void onFailure(Map<String, ?> headers) {
            LogUtils.log(TAG, "加入房间失败 joinCallback");
            handler.obtainMessage(104, getString(R.string.request_net_err))
                    .sendToTarget();
        }

        @Override
        public void onSuccess(String result) {
            LogUtils.log(TAG, "加入房间成功 " + result);
            handler.obtainMessage(10301, result)
                    .sendToTarget();
        }

    };

    @Override
    protected void setWindowFlags() {
        // These flags let the call screen show over the lock screen, wake the display and keep it
        // on while ringing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * True only for the exact string "0". A null channel counts as not zero.
     */
    private boolean isChannelZero() {
        if (channel != null && channel.equals("0")) {
            return true;
        }
        return false;
    }

    @Override
    protected void initData() {
        instance = this;
        // "accountId" is the caller's uid. A non-empty "aib" makes hangUp send a payFlag with
        // rejectCall.
        channel = getIntent().getStringExtra("channel");
        remoteUser = getIntent().getStringExtra("accountId");
        callExtra = getIntent().getStringExtra("aib");
        LogUtils.log(TAG, "初始化呼叫页面 channel：" + channel + " | remoteUser " + remoteUser + "| aib " + callExtra);
        ringer = new CallRinger(this);
        noticeManager = new NoticeManager(RemoteVideoCallActy.this);
        MyApplication.getInstance().getCallStatus().setStatus(1);
        ringerTask = new RingerTimeoutTask();
        cancelTask = new CancelCallTask();
        // The ring plays once, one second in. cancelTask rejects the call after thirty seconds
        // unless Accept, hangUp or onDestroy removes it first.
        handler.postDelayed(ringerTask, 1000);
        handler.postDelayed(cancelTask, 30 * 1000);
        // A cached entry gives a minimal broadcaster with uid, portrait and nickname, so the
        // screen has content at once. The avatar is loaded only when the portrait is not empty.
        SimpleBroadcaster bc = BroadcasterCache.getInstance().get(remoteUser);
        if (bc != null) {
            broadcaster = new Broadcaster();
            broadcaster.setUid(remoteUser);
            broadcaster.setPortrait(bc.getPortrait());
            broadcaster.setNickname(bc.getNickname());
            if (!TextUtils.isEmpty(bc.getPortrait())) {
                GlideUtils.loadRound(bc.getPortrait(),
                        6, avatarImg,
                        R.mipmap.default_avatar);
            }
            nameTv.setText(bc.getNickname());
        }
        // A full broadcaster in the intent replaces the cached one and is drawn through code
        // 10001.
        if (getIntent().getSerializableExtra("Object_data") != null) {
            broadcaster = (Broadcaster) getIntent().getSerializableExtra("Object_data");
            handler.sendEmptyMessage(10001);
        }
        // Closes a CallingEnd screen if one is still open.
        if (CallingEnd.instance != null) {
            CallingEnd.instance.finish();
        }
        try {
            if (!isFinishing()) {//监听到对方取消
                // The listener acts only when the cancelling account equals remoteUser. It clears
                // isForeground first so that pending results skip their UI. Then, on the UI
                // thread, it closes any open VideoChatAnchorActivity, silences the ringer and
                // clears notifications. It shows the toast unless a call screen is visible, then
                // calls cancelCall, whose result lands in 10304.
                AgoraLoginManager.getInstance().setOnCallCanceledListener((channelId, account) -> {
                    LogUtils.log(TAG, "对方取消 channelID：" + channelId + "|account:" + account);
                    if (account.equals(remoteUser)) {
                        isForeground = false;
                        RemoteVideoCallActy.this.runOnUiThread(() -> {
                            if (VideoChatAnchorActivity.instance != null) {
                                VideoChatAnchorActivity.instance.finish();
                            }
                            stopRinging();
                            clearNotifications();
                            if (!VideoChatAnchorActivity.isForeground && !CallingChatActivity.isResumed) {
                                RemoteVideoCallActy.this.showLongToast(RemoteVideoCallActy.this.getResources().getString(R.string.coustom_cutDown));
                            }
                            DialogUtil.showLoading(this);
                            ApiClient.getInstance().cancelCall(channel, cancelCallback);
                        });
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onRelease() {
        instance = null;
    }

    /**
     * Nulling the ringer makes repeat calls to this method, and a later RingerTimeoutTask, do
     * nothing.
     */
    private void stopRinging() {
        if (ringer != null) {
            ringer.stop(1);
            ringer = null;
        }
    }

    /**
     * Each entry's notifyId is parsed as an int and its notification cancelled. A non-numeric id
     * throws NumberFormatException, which ends the loop before clear, so the list is kept.
     */
    private void clearNotifications() {
        try {
            for (HashMap<String, String> map : MyApplication.getInstance().getNotifyList()) {
                String notifyId = map.get("notifyId");
                noticeManager.calcleId(Integer.valueOf(notifyId));
            }
            MyApplication.getInstance().getNotifyList().clear();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    HttpCallback hangUpCallback = new HttpCallback() {

        @Override
        public void onFailure(Map<String, ?> headers) {
            handler.obtainMessage(10304)
                    .sendToTarget();
        }

        @Override
        public void onSuccess(String result) {
            handler.obtainMessage(10305)
                    .sendToTarget();
        }

    };

    /**
     * Declines the call with the loading dialog shown: removes the thirty-second timer, silences
     * the ringer, clears notifications and calls rejectCall. hangUpCallback then posts 10305 on
     * success or 10304 on failure.
     */
    private void hangUp() {
        DialogUtil.showLoading(this, false);
        handler.removeCallbacks(cancelTask);
        stopRinging();
        clearNotifications();
        if (TextUtils.isEmpty(callExtra)) {
            ApiClient.getInstance().rejectCall(channel, null, remoteUser, hangUpCallback);
        } else {
            // payFlag is 1 when the user's total inpour is above zero and 0 otherwise. For
            // example, a total of 50 sends "1" and a total of 0 sends "0".
            int payFlag = MyApplication.getUserInfo().getTotalInpour() > 0 ? 1 : 0;
            ApiClient.getInstance().rejectCall(channel, String.valueOf(payFlag),
                    remoteUser, hangUpCallback);
        }
    }

    @Override
    public void onBackPressed() {
        hangUp();
    }

    /**
     * Both outcomes post 10304, so a cancel closes the screen whether or not the server call
     * succeeds. The body attached on success is not read.
     */
    HttpCallback cancelCallback = new HttpCallback() {

        @Override
        public void onFailure(Map<String, ?> headers) {
            handler.obtainMessage(10304)
                    .sendToTarget();
        }

        @Override
        public void onSuccess(String result) {
            handler.obtainMessage(10304, result)
                    .sendToTarget();
        }

    };

    @Override
    protected void initView() {

    }

    @OnClick({R.id.btn_call, R.id.btn_endcall})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_endcall:
                LogUtils.log(TAG, "拒绝呼叫 ");
                hangUp();
                break;
            case R.id.btn_call:
                LogUtils.log(TAG, "接受呼叫 channel：" + channel);
                DialogUtil.showLoading(this, false);
                // Removing cancelTask stops the thirty-second timeout from rejecting the call
                // while the join key is being requested.
                handler.removeCallbacks(cancelTask);
                // With channel "0" there is nothing to join, so the buy dialog opens instead and
                // the loading dialog stays shown.
                if (isChannelZero()) {
                    showBuyDiamondDialog();
                    return;
                }
                // Leaves any RTC channel still joined and records the new channel in config before
                // asking for the join key. joinCallback then posts 104 or 10301.
                rtcEngine().leaveChannel();
                clearNotifications();
                config().mChannel = channel;
                stopRinging();
                ApiClient.getInstance().getJoinKey(channel, joinCallback);
                break;
        }
    }

    /**
     * Builds a call-end chat message with sender "-1". The content passed to the constructor is
     * replaced by the no-money string before the Message is serialised to JSON and sent to the
     * caller over Agora on the UI thread.
     */
    private void sendCallEndMessage() {
        long now = new Date().getTime();
        String content = getResources().getString(R.string.video_auto_send);
        MessageBase msgBase = new MessageBase("-1", content, now);
        msgBase.setEvent("call-end");
        msgBase.setContent(getResources().getString(R.string.no_money));
        String msgStr = JsonUtils.toJson(new Message(msgBase));
        runOnUiThread(() -> AgoraLoginManager.getInstance().sendMessage(remoteUser, msgStr, "-1"));
    }

    /**
     * The positive button opens the account screen with "0" and hangs up when the channel is "0".
     * The negative button hangs up for channel "0" and otherwise asks the server to cancel the
     * call.
     */
    private void showBuyDiamondDialog() {
        DialogUtil.showConfirmDialog(RemoteVideoCallActy.this, R.string.prompt_buy, R.string.dialog_buy_diamond
                , (dialog, which) -> {
                    openActivity(AccountActivity.class, "0");
                    if (isChannelZero()) {//无channel 通知对方并且结束界面
                        hangUp();
                    }
                },
                (dialog, which) -> {
                    if (isChannelZero()) {//无channel 通知对方并且结束界面
                        hangUp();
                    } else {//有channel 通知服务端结束通话
                        ApiClient.getInstance().cancelCall(channel, cancelCallback);
                    }
                });
    }

    /**
     * Posted once from initData. It plays the ringer only if stopRinging has not already run.
     */
    class RingerTimeoutTask implements Runnable {

        @Override
        public void run() {
            if (ringer != null) {
                ringer.play(1, 3);
            }
        }
    }

    /**
     * Fires thirty seconds after initData and declines the call the same way the End button does.
     */
    class CancelCallTask implements Runnable {

        @Override
        public void run() {
            hangUp();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key hangs up, and false is returned for every key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                hangUp();
                break;
        }
        return false;
    }

    /**
     * Static and volatile because the cancel listener also clears it. It is set in onResume and
     * cleared in onDestroy, and it gates UI work in codes 10001 and 10301.
     */
    public static volatile boolean isForeground = false;

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onDestroy() {
        // Removes both pending runnables so that neither rings nor hangs up after the screen is
        // gone, then silences the ringer.
        super.onDestroy();
        try {
            handler.removeCallbacks(ringerTask);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            handler.removeCallbacks(cancelTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopRinging();
        isForeground = false;
    }

    @BindView(R.id.img_level)
    ImageView img_level;

    @BindView(R.id.priceTv)
    TextView priceTv;

    @BindView(R.id.ly_diamond)
    LinearLayout ly_diamond;

    private Broadcaster broadcaster;
}
