/*
 * Runs one side of a one-to-one video call: it joins an Agora channel, waits on a countdown for
 * the named peer to join, then has the server create a call record and starts the call timer. HTTP
 * replies and chat events are posted to the inherited handler and processed in doHandler on the
 * main thread, while engine events arrive through onExtraCallback and are moved to the UI thread
 * before handleEngineEvent runs. The callConnected flag splits the ending: before connection
 * endCall goes through cancelCall, after it through endChat, and both paths finish with message
 * 10305, which stops timers, leaves the channel and calls finishCall. The join key is renewed when
 * the engine reports expiry and once per elapsed minute of chat, and every accepted key updates
 * the shown balance.
 */
package com.weltatra.yizhiliao.activity.video;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonSyntaxException;
import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.activity.AccountActivity;
import com.weltatra.yizhiliao.agora.AgoraLoginManager;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.broadcast.NoEnouthMoneyReceiver;
import com.weltatra.yizhiliao.chat.RongChatManager;
import com.weltatra.yizhiliao.dialog.TurntableDialog;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.Gifts;
import com.weltatra.yizhiliao.entity.JoinEndModel;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.result.GiftInfoResult;
import com.weltatra.yizhiliao.result.JoinKeyResult;
import com.weltatra.yizhiliao.result.SendGiftResult;
import com.weltatra.yizhiliao.result.data.JoinKey;
import com.weltatra.yizhiliao.server.RongConnectionManager;
import com.weltatra.yizhiliao.utils.MessageController;
import com.weltatra.yizhiliao.utils.ApiUrls;
import com.weltatra.yizhiliao.utils.Constants;
import com.weltatra.yizhiliao.utils.DateUtils;
import com.weltatra.yizhiliao.utils.DialogUtil;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.LogUtils;
import com.weltatra.yizhiliao.utils.PrefsManager;
import com.weltatra.yizhiliao.view.GiftPanel;

import io.agora.openvcall.model.AGEventHandler;
import io.agora.rtc.IRtcEngineEventHandler;
import io.rong.imlib.RongIMClient;

import java.util.Map;
import java.util.Objects;

public class VideoChatAnchorActivity extends VideoChatBaseActivity implements AGEventHandler {

    /**
     * Set true in onResume and back to false only in onDestroy; volatile so a read on another
     * thread sees the latest write.
     */
    public static volatile boolean isForeground = false;
    /**
     * Set in initData and cleared in onRelease.
     */
    public static VideoChatAnchorActivity instance;
    /**
     * Registered in registerNoMoneyReceiver from initData and unregistered in onDestroy, where its
     * listener is also removed.
     */
    private NoEnouthMoneyReceiver noMoneyReceiver;
    /**
     * Ticks once a second while the call is connected. cancelChatTimer sets it to null, and
     * onCallConnected recreates it if needed, so a cancelled task is never re-posted by accident.
     */
    private ChatTimeTask chatTimeTask;
    /**
     * Last known balance, taken from an accepted join key or a successful gift reply; the charge
     * button passes it as text to AccountActivity.
     */
    private int deposit;
    /**
     * Created in initData and posted at once; cancelConnectTimeout removes it and sets it to null,
     * so a second cancel does nothing.
     */
    private ConnectTimeoutTask connectTimeoutTask;
    /**
     * Set when the engine reports key expiry and cleared when the create-call or renewal reply is
     * handled, so repeated expiry events start only one renewal at a time.
     */
    private boolean keyRenewing = false;
    private GiftPanel giftPanel;
    @BindView(R.id.ly_loding)
    LinearLayout ly_loding;
    @BindView(R.id.txt_callingtime)
    TextView txt_callingtime;
    private int countdownSeconds = 15; // 倒计时15秒
    /**
     * Set when the countdown reaches zero; finishCall then closes the screen without opening the
     * end screen.
     */
    private boolean timedOut = false;
    /**
     * Becomes true only on a successful newUserPay reply, so settleNewUser keeps sending requests
     * until one succeeds; ChatTimeTask calls it every second from 30 seconds on.
     */
    private boolean newUserPaid = false;
    /**
     * Guards createCallRecord against a second server record, and decides which server call
     * endCall makes and whether finishCall opens the end screen.
     */
    private boolean callConnected = false;

    /**
     * Forwards the peer profile JSON to doHandler as message 100010; a failure or a null body
     * becomes message 100014, which ends the call.
     */
    HttpCallback userInfoCallback = new HttpCallback() {
        @Override
        public void onFailure(Map<String, ?> errMap) {
            LogUtils.log("VideoChatAnchorActivity", "获取用户信息失败");

            handler.sendEmptyMessage(100014);
        }

        @Override
        public void onSuccess(String result) {
            Message message;
            if (result != null) {
                LogUtils.log("VideoChatAnchorActivity", "获取用户信息成功" + result);
                message = handler.obtainMessage(100010);
                message.obj = result;
                message.sendToTarget();
            } else {
                LogUtils.log("VideoChatAnchorActivity", "获取用户信息失败");

                handler.sendEmptyMessage(100014);
            }
        }
    };

    /**
     * 配置软编硬编
     */
    private void configAgoraEngine() {
        // Both values come from the launching intent and are handed to the worker unchanged; a
        // missing extra arrives as null.
        String encryptionKey = getIntent().getStringExtra("xdL_encr_key_"); // 加密参数

        String encryptionMode = getIntent().getStringExtra("tOK_edsx_Mode"); // 软编硬编

        worker().configEngine(encryptionKey, encryptionMode);
    }

    /**
     * Stops the three timers and finishes the screen first, then builds the end screen only for a
     * connected call. For auth 2 it broadcasts the channel and recording path for upload and
     * returns without the end screen when videoCandy is 0 or less; other users get the peer's
     * portrait, nickname and the sum of both candies, e.g. videoCandy 40 and giftCandy 10 give
     * diamonds 50.
     */
    private void finishCall() {
        if (timer != null) {
            timer.cancel();
        }
        if (callTimer != null) {
            callTimer.cancel();
        }
        cancelChatTimer();
        finish();
        LogUtils.log("VideoChatAnchorActivity", "finishActivity isConnectVideo:" + callConnected);
        // 若已接通通话，打开通话结束界面
        if (callConnected) {
            Intent intent = new Intent(this, CallingEnd.class);
            intent.putExtra("calltype", MyApplication.getUserInfo().getAuth());
            intent.putExtra("uid", broadcaster.getUid());
            // callTime is empty when no successful endChat reply filled it, so the end screen
            // shows whatever the on-screen timer last displayed.
            if (TextUtils.isEmpty(callTime)) {
                callTime = timeTv.getText().toString();
            }
            intent.putExtra("calltime", callTime);
            if (MyApplication.getUserInfo().getAuth() == 2) {
                intent.putExtra("giftCandy", giftCandy);
                intent.putExtra("videoCandy", videoCandy);
                Intent i = new Intent();
                i.putExtra(Constants.uploadChannel, channelName);
                i.putExtra(Constants.uploadFilePath, recordPath);
                i.setAction(Constants.uploadBroadcast);
                sendBroadcast(i);
                if (videoCandy <= 0) {
                    return;
                }
            } else {
                intent.putExtra("portrait", broadcaster.getPortrait());
                intent.putExtra("nickname", broadcaster.getNickname());
                intent.putExtra("diamonds", videoCandy + giftCandy);
            }
            // After a connection timeout the end screen is skipped even though the extras were
            // built.
            if (!timedOut) {
                startActivity(intent);
            }
        }
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        LogUtils.log("VideoChatAnchorActivity", "onUserJoined uid:" + uid);
        if (remoteUid.equals(String.valueOf(uid))) {
            // 创建通话记录
            createCallRecord();
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        LogUtils.log("VideoChatAnchorActivity", "onFirstRemoteVideoDecoded uid:" + uid);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        LogUtils.log("VideoChatAnchorActivity", "onJoinChannelSuccess channel:" + channel);
    }

    @Override
    public void onRemoteVideoStateChanged(int state) {

        runOnUiThread(() -> {
            showToast(getString(R.string.the_signal_is_not_good));
        });
    }

    @Override
    public void onLastmileQuality(final int quality) {
        runOnUiThread(() -> {
            if (quality == 3) {
                showToast(getString(R.string.poor_network2));
            } else if (quality > 4) {
                showToast(getString(R.string.poor_network3));
            }
        });
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        LogUtils.log("VideoChatAnchorActivity", "用户离开 onUserOffline uid" + uid);
        // 若对方离线,取消通话并退出房间
        if (remoteUid.equals(String.valueOf(uid))) {
            runOnUiThread(() -> {
                // Strictly more than 30 seconds here, while ChatTimeTask already settles at
                // exactly 30.
                if (chatTime > 30) {
                    settleNewUser();
                }
                showToast(getResources().getString(R.string.user_loginout));
                endCall(EndReason.OFFLINE);
            });
        }
    }

    /**
     * Sends the stored join key and expiry with the channel name; the reply goes to doHandler as
     * 20109 and a failure as 100014, which ends the call. Once connected, further calls do
     * nothing, so a repeated onUserJoined makes no second record.
     */
    private void createCallRecord() {
        if (!callConnected) {
            LogUtils.log("VideoChatAnchorActivity", "创建通话记录 createCall channelName：" + channelName);
            String joinKey = PrefsManager.getInstance().getString("joinKey");
            String expireAt = PrefsManager.getInstance().getString("expireAt");
            ApiClient.getInstance().createCall(channelName, joinKey, expireAt, new HttpCallback() {

                @Override
                public void onFailure(Map<String, ?> errMap) {
                    handler.obtainMessage(100014).sendToTarget();
                    reportError(ApiUrls.createCallUrl, "onFailure", getClass().getName());
                }

                @Override
                public void onSuccess(String result) {
                    handler.obtainMessage(20109, result).sendToTarget();
                }

            });
        }
    }

    private void leaveAgoraChannel() {
        // Leaves the channel named in the shared config and stops the local preview. It is reached
        // from several teardown paths, so it may run more than once for one call.
        worker().leaveChannel(config().mChannel);
        worker().preview(false, null, 0);
    }

    private void showLocalPreview() {
        // Before connection the small container is marked REMOTE and the local camera fills the
        // big one; onCallConnected reverses this. The preview starts 200 ms later through a
        // Handler bound to the calling thread's looper.
        smallContainer.setTag("REMOTE");
        new Handler().postDelayed(() -> {
            setupLocalVideo(bigContainer);
            rtcEngine().startPreview();
        }, 200);
    }

    /**
     * The receiver reacts to the no_enouth_money broadcast; its listener shows an alert whose
     * button ends the call with NO_ENOUTH_MONEY.
     */
    private void registerNoMoneyReceiver() {
        noMoneyReceiver = new NoEnouthMoneyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("no_enouth_money");
        registerReceiver(noMoneyReceiver, intentFilter);
        noMoneyReceiver.setOnNoMoneyListener(() -> {
            DialogUtil.showAlert(this, getResources().getString(R.string.prompt),
                    getResources().getString(R.string.custom_not_enough), (dialog, which) -> {
                        LogUtils.log("VideoChatAnchorActivity", " 余额不足 离开房间 execLeaveAsync channelName:" + channelName + "|chatTime:" + chatTime);
                        endCall(EndReason.NO_ENOUTH_MONEY);
                    });
        });
    }

    /**
     * renewCount is raised before the request is sent, so ChatTimeTask's per-minute check does not
     * fire again for the same minute while the reply is pending or after it fails. A reply reaches
     * doHandler as 20104 and a failure as 20105, which ends the call.
     */
    private void renewJoinKey() {
        renewCount = renewCount + 1;
        LogUtils.log("VideoChatAnchorActivity", "开始续key channelName:" + channelName);
        ApiClient.getInstance().renewKey(channelName, new HttpCallback() {

            @Override
            public void onFailure(Map<String, ?> errMap) {
                LogUtils.log("VideoChatAnchorActivity", "开始续key 失败");
                handler.sendEmptyMessage(20105);
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.log("VideoChatAnchorActivity", "开始续key 成功:" + result);
                Message message = handler.obtainMessage(20104);
                message.obj = result;
                message.sendToTarget();
            }
        });
    }

    @OnClick({R.id.switchImg, R.id.giftImg, R.id.img_close, R.id.local_video_view_container,
            R.id.chargeBtn, R.id.img_turntable, R.id.btn_report})
    public void btnClickListener(View view) {
        switch (view.getId()) {
            case R.id.giftImg:
                switchMode(3);
                giftbottomLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.switchImg: // 切换镜头
                rtcEngine().switchCamera();
                break;
            case R.id.img_close: // 挂断
                confirmHangUp();
                break;
            case R.id.chargeBtn: // 充值
                openActivity(AccountActivity.class, deposit + "");
                break;
            case R.id.local_video_view_container: // 图像切换
                smallContainer.removeAllViews();
                bigContainer.removeAllViews();
                // The tag records which container currently holds the local view. Both containers
                // are emptied first so each video view is attached to only one parent after the
                // swap.
                if (smallContainer.getTag().equals("LOCAL")) {
                    smallContainer.setTag("REMOTE");
                    setupRemoteVideo(smallContainer, remoteUid);
                    setupLocalVideo(bigContainer);
                } else {
                    smallContainer.setTag("LOCAL");
                    setupRemoteVideo(bigContainer, remoteUid);
                    setupLocalVideo(smallContainer);
                }
                break;
            case R.id.img_turntable: // 转盘
                // A win sends a gift message to the peer with the won count; closing the wheel
                // sends a turntable message with empty text.
                AlertDialog dialog = new TurntableDialog(this, remoteUid, new TurntableDialog.OnTurntableListener() {
                    @Override
                    public void onWin(Gifts gift, int count) {
                        LogUtils.log("VideoChatAnchorActivity", "转盘中奖 发送礼物 gift" + gift.toString() + "||" + count);
                        sendGiftMessage(gift, count);
                    }

                    @Override
                    public void onFinish() {
                        MessageController.sendTurntableMessage(remoteUid, "");
                    }
                });
                dialog.show();
                // After show, the dialog window is stretched to the display's full width and
                // height in pixels; requireNonNull throws if the dialog has no window.
                Display defaultDisplay = getWindowManager().getDefaultDisplay();
                Point point = new Point();
                defaultDisplay.getSize(point);
                WindowManager.LayoutParams attributes = Objects.requireNonNull(dialog.getWindow()).getAttributes();
                attributes.width = point.x;
                attributes.height = point.y;
                dialog.getWindow().setAttributes(attributes);
                break;

            case R.id.btn_report:
                report();
                break;
        }
    }

    /**
     * 通话接通后切换画面并开始计时
     */
    private void onCallConnected() {

        LogUtils.log("VideoChatAnchorActivity", "通话正式接通");
        ly_loding.setVisibility(View.GONE);
        // From here on, endCall reports the call through endChat instead of cancelCall,
        // and finishCall opens the end screen.
        callConnected = true;
        smallContainer.setTag("LOCAL");
        bigContainer.removeAllViews();
        smallContainer.removeAllViews();
        setupRemoteVideo(bigContainer, remoteUid);
        setupLocalVideo(smallContainer);
        cancelConnectTimeout();
        switchMode(2);
        // chatTime is computed as currentSeconds minus this snapshot, so it counts from connection
        // and not from entering the screen.
        startSeconds = currentSeconds;
        if (chatTimeTask == null) {
            chatTimeTask = new ChatTimeTask();
        }
        // The first tick comes one second after connection, so the timer shows 00 time for that
        // first second.
        uiHandler.postDelayed(chatTimeTask, 1000);
        // The gift layout is shown for auth 2 users and for users that are not created; for the
        // rest it stays as it was.
        if (MyApplication.getUserInfo().getAuth() == 2 || !MyApplication.getUserInfo().isCreated()) {
            giftWholeLayout.setVisibility(View.VISIBLE);
        }
        switchImg.setVisibility(View.VISIBLE);

    }

    /**
     * Runs only for created users whose auth is not USER_IS_SHOW, and only until a request
     * succeeds. The callback overrides only onSuccess, so a failed request leaves newUserPaid
     * false and a later call tries again.
     */
    private void settleNewUser() {
        if (!newUserPaid && MyApplication.getUserInfo().isCreated() && MyApplication.getUserInfo().getAuth() != Broadcaster.USER_IS_SHOW) {
            LogUtils.log("VideoChatAnchorActivity", "newUserPay 新的用户端结算");
            ApiClient.getInstance().newUserPay(channelName, new HttpCallback() {

                @Override
                public void onSuccess(String result) {
                    newUserPaid = true;
                }

            });
        }
    }

    /**
     * Also closes the RemoteVideoCallActy screen if it is still open. Removing the posted task
     * stops the countdown, so the connect timeout can no longer end a call that has just
     * connected.
     */
    private void cancelConnectTimeout() {
        if (RemoteVideoCallActy.instance != null) {
            RemoteVideoCallActy.instance.finish();
        }
        if (connectTimeoutTask != null) {
            uiHandler.removeCallbacks(connectTimeoutTask);
            connectTimeoutTask = null;
        }
    }

    /**
     * Removes any pending tick and drops the task; onCallConnected builds a new one if the call
     * connects after this.
     */
    private void cancelChatTimer() {
        if (chatTimeTask != null) {
            uiHandler.removeCallbacks(chatTimeTask);
            chatTimeTask = null;
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        leaveAgoraChannel();
        event().removeEventHandler(this);
        instance = null;
    }

    /**
     * The balance comes from the app-wide user info and the name from broadcaster, which must
     * already be set.
     */
    private void refreshBalanceAndName() {
        banlanceTv.setText(String.valueOf(MyApplication.getUserInfo().getDeposit()));
        nameTv.setText(broadcaster.getNickname());
    }

    /**
     * An auth 2 user hanging up between 1 and 30 seconds of chat gets the early hang-up warning,
     * e.g. chatTime 12 shows it while 0 or 31 show the normal text. Confirming settles a new user
     * and ends the call with DEFAULT; cancelling does nothing.
     */
    private void confirmHangUp() {
        int message;
        if (MyApplication.getUserInfo().getAuth() == 2 && (chatTime > 0 && chatTime <= 30)) {
            LogUtils.log("VideoChatAnchorActivity", "主播提前挂断电话 time:" + chatTime);
            message = R.string.loginout_chat_30;
        } else {
            message = R.string.loginout_chat;
        }
        DialogUtil.showConfirmDialog(this, true, R.string.prompt, message, (dialog, which) -> { // 确认挂断
            //新用户结算
            settleNewUser();
            // 离开房间
            LogUtils.log("VideoChatAnchorActivity", " 余额不足 自己挂断 execLeaveAsync channelName:" + channelName + "|chatTime:" + chatTime);
            endCall(EndReason.DEFAULT);
        }, (dialog, which) -> { // 取消挂断
        });
    }

    /**
     * The panel reports a gift index that is looked up in the app's gift list; only an empty list
     * is guarded, so the index is assumed to be in range. The sent, count and received totals
     * start from zero for this call.
     */
    @Override
    protected void initListener() {
        super.initListener();
        showLocalPreview();
        giftPanel.setOnGiftClickListener(index -> {
            if (MyApplication.getInstance().getGifts().size() > 0) {
                Gifts gift = MyApplication.getInstance().getGifts().get(index);
                sendGiftToChannel(gift, remoteUid, 1);
            }
        });
        sentDiamonds = 0;
        giftCount = 0;
        receivedDiamonds = 0;
    }

    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            // Every endCall path ends here, whether the server request succeeded or failed: the
            // hang-up message goes out before timers stop and the channel is left, and finishCall
            // closes the screen last.
            case 10305: // 离开房间后收尾
                sendHangupMessage();
                stopTimers();
                leaveAgoraChannel();
                finishCall();
                break;

            case 100010: // 用户信息
                // Only a reply with result 0 and data replaces broadcaster; otherwise the previous
                // value is kept and the name stays unchanged.
                BroadcasterInfoResult result = JsonUtils.fromJson((String) msg.obj, BroadcasterInfoResult.class);
                if (result != null && result.getResult() == 0 && result.getData() != null) {
                    broadcaster = result.getData();
                    if (nameTv != null && result.getData().getNickname() != null) {
                        nameTv.setText(result.getData().getNickname());
                    }
                }
                break;

            case 8: // 转盘动画
                img_turntable.startAnimation(turntableAnimation);
                break;

            case 20102: // 收到的礼物信息
                Gifts gift = (Gifts) msg.obj;
                if (gift != null) {
                    // Received gifts use the key suffix 2 and direction 2, while gifts this user
                    // sends use suffix 1 and direction 1.
                    showGiftAnimation(gift.getUid() + ":2", gift, 2, true);
                    MyApplication.getInstance().refreshUserInfo();
                    if (showCoins) {
                        jingbiLayout.setVisibility(View.VISIBLE);
                        // Received diamonds are counted only when showCoins is on, and the coin
                        // display updates only for a positive charge value.
                        receivedDiamonds += gift.getDiamonds();
                        int chargeValues = MyApplication.getUserInfo().getChargeValues();
                        if (chargeValues > 0) {
                            updateCoins(chatTime, chargeValues);
                        }
                    }
                }
                break;

            case 20107: // 送礼结果
                // Result 8 offers a recharge and refreshes user info, 0 shows and forwards the
                // gift and updates the balance, and any other code shows the server message. An
                // unparsable reply shows the network error toast.
                SendGiftResult sendGiftResult = JsonUtils.fromJson((String) msg.obj, SendGiftResult.class);
                if (sendGiftResult != null) {
                    int resultCode = sendGiftResult.getResult();
                    switch (resultCode) {
                        case 8: // 镖币不足
                            DialogUtil.showConfirmDialog(this, R.string.prompt_buy, R.string.not_enough_pay, (dialog, which) -> {
                                openActivity(AccountActivity.class, "0");
                            }, (dialog, which) -> {
                            });
                            MyApplication.getInstance().refreshUserInfo();
                            break;

                        case 0: // 成功
                            // msg.obj holds the server reply, so the gift itself is read back from
                            // the JSON that sendGiftToChannel stored in the message bundle.
                            gift = JsonUtils.fromJson(msg.getData().getString("gift"), Gifts.class);
                            if (gift != null) {
                                showGiftAnimation(gift.getUid() + ":" + 1, gift, 1, true);
                                sendGiftMessage(gift, sendGiftResult.getData().getUid());
                                sentDiamonds += gift.getDiamonds();
                            }
                            // The balance in the reply overwrites both the local deposit and the
                            // app-wide user info before the screen is refreshed.
                            deposit = sendGiftResult.getData().getDeposit();
                            MyApplication.getUserInfo().setDeposit(deposit);
                            banlanceTv.setText(String.valueOf(deposit));
                            MyApplication.getInstance().refreshUserInfo();
                            break;

                        default:
                            showToast(sendGiftResult.getMessage());
                            break;
                    }
                } else {
                    showToast(getString(R.string.request_net_err));
                }
                break;

            case 20109: // 创建通话记录结果
                // On result 0 the call is marked connected, the engine gets the new key, and the
                // deposit is stored and applied; anything else ends the call with
                // CREATE_CALL_ERROR. keyRenewing is cleared either way.
                JoinKeyResult joinKey = JsonUtils.fromJson((String) msg.obj, JoinKeyResult.class);
                if (joinKey != null && joinKey.getResult() == 0) { // 成功接通
                    onCallConnected();
                    rtcEngine().renewToken(joinKey.getData().getKey());
                    PrefsManager.getInstance().putInt("diamond", joinKey.getData().getDeposit());
                    applyJoinKey(joinKey.getData());
                } else {
                    if (joinKey != null) {
                        showToast(joinKey.getMessage());
                    }
                    LogUtils.log("VideoChatAnchorActivity", "CREATE_CALL_CODE 创建通话记录解析失败 execLeaveAsync");
                    endCall(EndReason.CREATE_CALL_ERROR);
                }
                keyRenewing = false;
                break;

            case 20104: // 续key结果
                try {
                    JoinKeyResult renewKeyResult = JsonUtils.fromJson((String) msg.obj, JoinKeyResult.class);
                    // Same handling as an accepted create-call key, without connecting; a rejected
                    // key ends the call with JOIN_RENEW_ERR_CODE.
                    if (renewKeyResult != null && renewKeyResult.getResult() == 0) {
                        rtcEngine().renewToken(renewKeyResult.getData().getKey());
                        PrefsManager.getInstance().putInt("diamond", renewKeyResult.getData().getDeposit());
                        applyJoinKey(renewKeyResult.getData());
                    } else {
                        if (renewKeyResult != null) {
                            showToast(renewKeyResult.getMessage());
                        }
                        LogUtils.log("VideoChatAnchorActivity", "JOIN_RENEW_CODE 续key失败 execLeaveAsync");
                        endCall(EndReason.JOIN_RENEW_ERR_CODE);
                    }
                    keyRenewing = false;
                } catch (JsonSyntaxException e) {
                    showToast(getResources().getString(R.string.connect_wrong));
                    LogUtils.log("VideoChatAnchorActivity", "JOIN_RENEW_CODE 续key失败 json解析失败 execLeaveAsync");
                    endCall(EndReason.JOIN_RENEW_ERR_CODE);
                }
                break;

            case 20105: // 续key失败
                LogUtils.log("VideoChatAnchorActivity", "续key失败 execLeaveAsync");
                endCall(EndReason.JOIN_RENEW_ERR_CODE);
                break;

            // Reached from failed profile and create-call requests; the call ends as a create-call
            // error and the user is told it closed because of the network.
            case 100014: // 请求失败
                LogUtils.log("VideoChatAnchorActivity", " CALL_ERR_CODE 离开房间 execLeaveAsync channelName:" + channelName + "|chatTime:" + chatTime);
                endCall(EndReason.CREATE_CALL_ERROR);// 离开房间
                showToast(getResources().getString(R.string.quit_by_net));
                break;
        }
    }

    /**
     * Both timers stop first so neither can fire during teardown, and the loading dialog stays up
     * until onDestroy dismisses it. A connected call is recorded locally with its current chatTime
     * and reported through endChat; an unconnected one goes through cancelCall.
     */
    private void endCall(EndReason reason) {
        cancelChatTimer(); // 停止计时器
        cancelConnectTimeout();
        DialogUtil.showLoading(this);

        if (callConnected) {
            recordChat(channelName, chatTime);
            LogUtils.log("VideoChatAnchorActivity", "离开房间 joinEnd channelName:" + channelName + "|chatTime:" + chatTime);
            ApiClient.getInstance().endChat(channelName, reason.toString(), new HttpCallback() {

                @Override
                public void onFailure(Map<String, ?> errMap) {
                    // A failed endChat still posts 10305, so the screen closes even when the
                    // server never confirms the end.
                    handler.obtainMessage(10305, "").sendToTarget();
                }

                @Override
                public void onSuccess(String result) {
                    JoinEndModel joinEndRes = JsonUtils.fromJson(result, JoinEndModel.class);
                    if (joinEndRes != null && joinEndRes.getResult() == 0) {
                        // These values feed the end screen in finishCall. If the reply is not a
                        // success, callTime stays as it was and finishCall falls back to the
                        // visible timer text.
                        videoCandy = joinEndRes.getData().getVideo();
                        giftCandy = joinEndRes.getData().getGift();
                        callTime = joinEndRes.getData().getCallTime();
                        // The end notice with code 4 goes out only after a successful reply; 10305
                        // is posted on success and failure alike.
                        notifyCallEnd(4);
                    }
                    handler.obtainMessage(10305, result).sendToTarget();
                }

            });
        } else {
            // 未接通时退出房间
            notifyCallEnded();
        }
    }

    /**
     * Sends cancelCall and posts 10305 whether it succeeds or fails, so teardown always follows.
     * The end notice with code 1 is sent right away without waiting for the reply.
     */
    private void notifyCallEnded() {
        ApiClient.getInstance().cancelCall(channelName, new HttpCallback() {

            @Override
            public void onFailure(Map<String, ?> errMap) {
                handler.obtainMessage(10305, "").sendToTarget();
            }

            @Override
            public void onSuccess(String result) {
                handler.obtainMessage(10305, "").sendToTarget();
            }

        });
        notifyCallEnd(1);
    }

    /**
     * Reached only through onExtraCallback, which has already moved the call to the UI thread and
     * dropped it if the screen is finishing.
     */
    private void handleEngineEvent(int eventType, Object... data) { // 统一在主线程
        switch (eventType) {
            case 8: //音频音量
                IRtcEngineEventHandler.AudioVolumeInfo[] infos = (IRtcEngineEventHandler.AudioVolumeInfo[]) data[0];
                if (infos.length == 1) {
                    int uid = infos[0].uid;
                }
                break;

            case 10: //图像传输
                // Only stats for the expected peer change the voice overlay; stats for other uids
                // are ignored.
                IRtcEngineEventHandler.RemoteVideoStats stats = (IRtcEngineEventHandler.RemoteVideoStats) data[0];
                if (stats == null) {
                    return;
                }
                if (String.valueOf(stats.uid).equals(remoteUid)) {
                    if (stats.rendererOutputFrameRate <= 0) {
                        // remoteVideoStalled keeps the voice overlay from being posted again on every
                        // stats callback. It changes only when the remote frame rate crosses zero.
                        if (remoteVideoStalled) return;
                        runOnUiThread(() -> view_voice.setVisibility(View.VISIBLE));
                        remoteVideoStalled = true;
                    } else {
                        if (remoteVideoStalled) {
                            runOnUiThread(() -> view_voice.setVisibility(View.GONE));
                            remoteVideoStalled = false;
                        }
                    }
                }
                break;

            case 13: // 网络状态
                // data[0] must be an Integer here; only the value 3 shows the no-network toast.
                if (((Integer) data[0]).intValue() == 3) {
                    showToast(getString(R.string.msg_no_network_connection));
                }
                break;

            case 14: // 声网连接丢失(离开当前房间)
                LogUtils.log("VideoChatAnchorActivity", "声网返回了错误 EVENT_TYPE_ON_APP_LOST ");
                // The channel is left and the error is broadcast with the channel name and reason
                // code before endCall reports the end to the server.
                leaveAgoraChannel();
                Intent intent = new Intent();
                intent.setAction("com.miumiu.yizhiliao.agora.net.error");
                intent.putExtra("channel", channelName);
                intent.putExtra("type", EndReason.AGORA_NEWWORK_ERROR.getCode());
                sendBroadcast(intent);
                endCall(EndReason.AGORA_NEWWORK_ERROR); // 离开房间+通知服务器离开
                showToast(getResources().getString(R.string.quit_by_net));
                break;

            case 19: // key 过期
                LogUtils.log("VideoChatAnchorActivity", "EVENT_KEY_OUT");
                // A second expiry while a renewal is pending is ignored, so only one renewal
                // request runs at a time from this path.
                if (keyRenewing) return;
                keyRenewing = true;
                renewJoinKey();
                break;
        }
    }

    @Override
    protected void initUIandEvent() {
        super.initUIandEvent();

    }

    @Override
    protected void initData() {
        super.initData();
        instance = this;

        remoteUid = getIntent().getStringExtra("remote_user");

        // The listener compares against remoteUid, so that id must be read first. Only a
        // hang-up from that peer before connection ends the call here.
        AgoraLoginManager.getInstance().setOnCallCanceledListener((channelID, account) -> {
            LogUtils.log("VideoChatAnchorActivity", "对方挂断channelID:" + channelID + "|account:" + account);
            if (!callConnected && account.equals(remoteUid)) {
                showToast(getString(R.string.coustom_cutDown));
                cancelConnectTimeout();
                notifyCallEnded();
            }
        });
        event().addEventHandler(this);

        channelName = getIntent().getStringExtra("ecHANEL");
        chatTimeTask = new ChatTimeTask();
        connectTimeoutTask = new ConnectTimeoutTask();
        uiHandler.postDelayed(connectTimeoutTask, 1000);

        configAgoraEngine();
        String uidStrMySelf = PrefsManager.getInstance().getUserId();
        config().mChannel = channelName;
        // Integer.valueOf throws NumberFormatException if the stored user id is null or not a
        // whole number, so this screen needs a logged-in numeric user id.
        config().mUid = Integer.valueOf(uidStrMySelf);
        giftPanel = new GiftPanel(this);
        worker().joinChannel(channelName, config().mUid);
        registerNoMoneyReceiver();
        // A profile passed in the intent is used directly; otherwise the peer profile is requested
        // and broadcaster is filled in later by message 100010.
        if (getIntent().getSerializableExtra("Object_data") != null) {
            broadcaster = (Broadcaster) getIntent().getSerializableExtra("Object_data");
            refreshBalanceAndName();
        } else {
            requestUserInfo(remoteUid);
        }

        setupViews();
        giftQueue.clear();
        setupTimers();
        // Lets the chat layer post to this screen's handler; removeHandler in onDestroy undoes it.
        RongChatManager.addHandler(handler);

    }

    private void requestUserInfo(String userId) {
        // An empty or null id skips the request, so broadcaster stays unset until some other path
        // sets it.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        ApiClient.getInstance().getBroadcasterInfo(userId, userInfoCallback);
    }

    @Override
    public void onBackPressed() {
        // The first press only closes an open gift layout; a later press calls finishCall
        // directly, which closes the screen without reporting the end to the server.
        if (giftWholeLayout.getVisibility() == View.VISIBLE) {
            giftWholeLayout.setVisibility(View.GONE);
        } else {
            finishCall();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_chat_anchor;
    }

    @Override
    protected void onDestroy() {
        // Undoes everything initData set up: receiver, both timers, the engine channel, the
        // loading dialog, the call listener and the chat handler.
        super.onDestroy();
        if (noMoneyReceiver != null) {
            unregisterReceiver(noMoneyReceiver);
            noMoneyReceiver.removeListener();
        }
        cancelChatTimer();
        cancelConnectTimeout();
        rtcEngine().leaveChannel();
        DialogUtil.dismissLoading();
        AgoraLoginManager.getInstance().release();
        isForeground = false;
        RongChatManager.removeHandler(handler);
    }

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2: // 刷新通话时长
                    timeTv.setVisibility(View.VISIBLE);
                    String time = DateUtils.formatTime(chatTime);
                    timeTv.setText(time);
                    break;

                case 5:
                    switchMode(2);
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the hang-up confirmation instead of leaving at once; false is
        // returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmHangUp();
        }
        return false;
    }

    @Override
    public void onExtraCallback(final int event, final Object... data) {
        runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            handleEngineEvent(event, data);
        });
    }

    class ConnectTimeoutTask implements Runnable {
        @Override
        public void run() {
            // The decrement comes before the display. The first run, 1 second after initData,
            // shows 14 from the initial 15, and the call ends when the count reaches 0, about 15
            // seconds after start.
            countdownSeconds--;
            txt_callingtime.setText(String.valueOf(countdownSeconds));
            if (countdownSeconds <= 0) {
                timedOut = true;
                showToast(getString(R.string.connection_timed_out));
                LogUtils.log("VideoChatAnchorActivity", "离开房间 连接超时 execLeaveAsync channelName:" + channelName + "|chatTime:" + chatTime);
                endCall(EndReason.TIME_OUT); // 超过一定时间没接通，退出房间
            } else {
                uiHandler.postDelayed(this, 1000);
            }
        }
    }

    /**
     * Re-posts itself before the other work, so the one-second tick continues every second until
     * cancelChatTimer removes it.
     */
    class ChatTimeTask implements Runnable {

        @Override
        public void run() {
            chatTime = currentSeconds - startSeconds;
            // Clamped to zero so a clock value below the start snapshot never shows a negative
            // duration.
            if (chatTime < 0) {
                chatTime = 0;
            }
            uiHandler.postDelayed(this, 1000);
            uiHandler.sendEmptyMessage(2);
            // At exactly 6 seconds the warning text is animated once.
            if (chatTime == 6) {
                startTransAnimation(warnTv);
            }


            if (chatTime >= 30) {
                settleNewUser();
            }
            // 每满1分钟续一次key
            if (chatTime > 0 && (chatTime + 1) / 60 > renewCount) {
                LogUtils.log("VideoChatAnchorActivity", "chatTime： " + chatTime + "｜joinrenwcount：" + renewCount);
                renewJoinKey();
                startTransAnimation(warnTv);
            }
        }
    }

    @Override
    public void onGiftReceived(String giftId) {
        LogUtils.log("VideoChatAnchorActivity", "收到礼物：" + giftId);
        super.onGiftReceived(giftId);
        ApiClient.getInstance().getGiftInfo(giftId, new HttpCallback() {

            @Override
            public void onSuccess(String result) {
                GiftInfoResult giftInfo = JsonUtils.fromJson(result, GiftInfoResult.class);
                if (giftInfo != null && giftInfo.getResult() == 0 && giftInfo.getData() != null) {
                    handler.obtainMessage(20102, giftInfo.getData()).sendToTarget();
                }
            }

        });
    }

    /**
     * If the IM client is not connected, the connection manager is asked to check it, but the gift
     * request is sent either way. The reply is passed on as message 20107 along with the gift as
     * JSON, because doHandler needs both.
     */
    private void sendGiftToChannel(Gifts gift, String receiver, int count) {
        if (RongIMClient.getInstance().getCurrentConnectionStatus() != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            RongConnectionManager.SingletonHolder.getInstance().checkConnectionStatus();
        }

        ApiClient.getInstance().sendGift(String.valueOf(gift.getUid()), receiver, String.valueOf(count), new HttpCallback() {

            @Override
            public void onSuccess(String result) {
                Message msg = new Message();
                msg.what = 20107;
                msg.obj = result;
                Bundle bundle = new Bundle();
                bundle.putString("gift", JsonUtils.toJson(gift));
                msg.setData(bundle);

                handler.sendMessage(msg);
            }

        });
    }

    @Override
    public void onGiftSent(Gifts gift) {
        super.onGiftSent(gift);
        if (null == gift) {
            return;
        }
        sendGiftToChannel(gift, remoteUid, 1);
    }

    /**
     * Copies the balance from the key into the local deposit, both balance labels and the app-wide
     * user info. A null key changes nothing.
     */
    private void applyJoinKey(JoinKey joinKey) {
        if (joinKey != null) {
            int sustain = joinKey.getSustain();
            joinKey.getPeerSustain();
            int diamond = joinKey.getDeposit();
            deposit = diamond;
            balanceTv.setText(String.format(getResources().getString(R.string.my_count2), diamond + ""));
            MyApplication.getUserInfo().setDeposit(diamond);
            banlanceTv.setText(diamond + "");
            // -1 means no limit and shows no tip; other values up to 2 show the remaining-time
            // tip, e.g. 2 shows it and 5 does not. Formatting errors are printed and do not stop
            // the rest of the update.
            if (sustain != -1 && sustain <= 2) {
                try {
                    String timeStr = DateUtils.formatDuration(sustain);
                    String msg = String.format(getResources().getString(R.string.video_chat_time), timeStr);
                    claatimeTv.setText(msg);
                    showCallTimeTip();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // The coin display needs showCoins on and a positive charge value, and is computed
                // from the current chatTime.
                if (showCoins) {
                    int chargeValues = MyApplication.getUserInfo().getChargeValues();
                    if (chargeValues > 0) {
                        jingbiLayout.setVisibility(View.VISIBLE);
                        updateCoins(chatTime, chargeValues);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

}
