/*
 * Drives the caller side of a one-to-one paid video call, from ringing through the connected chat
 * to the end screen. After initData knows the callee, showCalleeInfo asks the server for a
 * channel, and the 20103 reply sends a signaling invite and starts a one-second ring-timeout
 * ticker. When the peer accepts, a join key is fetched and the RTC channel joined. When the
 * callee's uid joins, a call record is created and startVideoChat starts the chat ticker. Network
 * callbacks post message codes to the base handler, which doHandler processes, while the tickers
 * and signaling codes use uiHandler. Unconnected calls close through endCall and connected ones
 * through endChat, both ending in finishCall; callConnected, recordCreated, peerHungUp,
 * channelName and chatTime are the shared state that selects each path.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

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
import com.weltatra.yizhiliao.result.ChannelResult;
import com.weltatra.yizhiliao.result.GiftInfoResult;
import com.weltatra.yizhiliao.result.JoinKeyResult;
import com.weltatra.yizhiliao.result.SendGiftResult;
import com.weltatra.yizhiliao.result.data.JoinKey;
import com.weltatra.yizhiliao.server.RongConnectionManager;
import com.weltatra.yizhiliao.utils.CallRinger;
import com.weltatra.yizhiliao.utils.Constants;
import com.weltatra.yizhiliao.utils.DateUtils;
import com.weltatra.yizhiliao.utils.DialogUtil;
import com.weltatra.yizhiliao.utils.GlideUtils;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.LogUtils;
import com.weltatra.yizhiliao.utils.MessageController;
import com.weltatra.yizhiliao.utils.PrefsManager;
import com.weltatra.yizhiliao.utils.ApiUrls;
import com.weltatra.yizhiliao.view.GiftPanel;

import io.agora.openvcall.model.AGEventHandler;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

import java.util.Map;
import java.util.Objects;

/**
 * Implements AGEventHandler so the worker's event dispatcher can call onUserJoined, onUserOffline,
 * onExtraCallback and the other callbacks below; it is registered in initListener and removed in
 * onRelease.
 */
public class CallingChatActivity extends VideoChatBaseActivity implements AGEventHandler {

    @BindView(R.id.avatarImg)
    ImageView avatarImg;
    @BindView(R.id.refuseLayout)
    LinearLayout refuseLayout;
    @BindView(R.id.tv_name)
    TextView tv_name;

    /**
     * Connected-call ticker. It is created in initData and, if cleared, again in startVideoChat;
     * cancelChatTimer removes pending runs and nulls it.
     */
    private ChatTimeTask chatTimeTask;

    /**
     * Set when the peer's hang-up arrives on uiHandler. Message 10305 checks it so that no hangup
     * message is sent back to a peer that has already ended the call.
     */
    private boolean peerHungUp = false;
    private GiftPanel giftView;
    /**
     * stopRingtone nulls this, which also turns the delayed start in startRingtone into a no-op if
     * the call is stopped within its first second.
     */
    private CallRinger ringPlayer;
    /**
     * Becomes true only in startVideoChat. Teardown code checks it to choose between endChat (end
     * API) and endCall (cancel API), and finishCall checks it to decide whether to open the end
     * screen.
     */
    private boolean callConnected;
    /**
     * Guards createCallRecord against a repeated onUserJoined for the remote uid. It is set in
     * startVideoChat, which runs only after the record request succeeded.
     */
    private boolean recordCreated = false;

    // 过期时间
    private String expireAt;
    /**
     * Set only in the success callback of settleNewUser's request. Until that happens, every
     * settleNewUser call whose user checks pass sends another request.
     */
    private boolean newUserPaid = false;


    /**
     * Runs when the callee joins the RTC channel. It reads the joinKey stored at message 20106 and
     * the expireAt from the same reply, so requestJoinKey must have succeeded first. Success posts
     * CREATE_CALL_CODE with the raw body; failure posts 104, which ends the call with endCall(1).
     */
    private void createCallRecord() {
        if (!recordCreated) {
            LogUtils.debug("CallingChatActivity", "创建通话记录");
            String joinKey = PrefsManager.getInstance().getString("joinKey");
            ApiClient.getInstance().createCall(channelName, joinKey, expireAt, new HttpCallback() {
                @Override
                public void onFailure(Map<String, ?> params) {
                    handler.obtainMessage(104).sendToTarget();
                    LogUtils.debug("CallingChatActivity", "创建通话记录失败");
                    reportError(ApiUrls.createCallUrl, "onFailure", getClass().getName());
                }

                @Override
                public void onSuccess(String s) {
                    handler.obtainMessage(CREATE_CALL_CODE, s).sendToTarget();
                }
            });
        }
    }

     // 控制呼叫超时任务
    private CallTimeoutTask timeoutTask;
    // 呼叫超时最低时间 秒
    private static final int CALL_TIMEOUT = 30;
    /**
     * 呼叫超时计时
     */
    class CallTimeoutTask implements Runnable {
        // 记录呼叫时长
        private int elapsedSeconds = 0;

        /**
         * Reposts itself before reporting, so it keeps ticking until cancelTimeoutTask removes it.
         * The first run comes 1 s after the invite and carries elapsedSeconds 0. The count
         * therefore exceeds CALL_TIMEOUT (30) on the run carrying 31, about 32 s after the invite,
         * and the hang-up follows 1 s later.
         */
        @Override
        public void run() {
            uiHandler.postDelayed(this, 1000);
            Message msg = uiHandler.obtainMessage(CALL_TIME_OUT);
            msg.arg1 = elapsedSeconds;
            msg.sendToTarget();

            elapsedSeconds++;
        }
    }

    /**
     * Removes any pending run and drops the reference so that a later 20103 success can create a
     * fresh task. A repeat call finds null and does nothing.
     */
    private void cancelTimeoutTask() {
        if (null != timeoutTask) {
            uiHandler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }
    /**
     * Closes a call through the cancel path. type goes to notifyCallEnd: this class passes 1 for
     * its own hang-up and errors, 2 when the peer hangs up while ringing, and 3 for the ring
     * timeout. Both API outcomes post CALL_END_CALLBACK_CODE, so closing continues even if the
     * cancel request fails.
     */
    private void endCall(int type) {
        cancelTimeoutTask();
        cancelChatTimer();
        notifyCallEnd(type);
        DialogUtil.showLoading(this);
        ApiClient.getInstance().cancelCall(channelName, new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> params) {
                handler.obtainMessage(CALL_END_CALLBACK_CODE, "err").sendToTarget();
            }

            @Override
            public void onSuccess(String s) {
                handler.obtainMessage(CALL_END_CALLBACK_CODE, s).sendToTarget();
            }
        });
    }

    // 挂断响应
    private static final int CALL_END_CALLBACK_CODE = 20108;
    /**
     * Codes for messages on handler. Each must differ from every other code that doHandler
     * switches on.
     */
    private static final int CREATE_CALL_CODE = 20109;

    @Override
    public void onCallStatus(int status) {
        super.onCallStatus(status);
    }

    @Override
    public void onCallEvent(int event) {
        super.onCallEvent(event);
    }

    /**
     * 发送礼物
     * @param gift
     */
    @Override
    public void onGiftSent(Gifts gift) {
        super.onGiftSent(gift);
        if (gift == null) return;
        // Type 1 matches the value the gift panel click passes. The server's reply returns as
        // message 20107.
        sendGift(gift, remoteUid, 1);
    }

    /**
     * 收到礼物
     * @param giftId
     */
    @Override
    public void onGiftReceived(String giftId) {
        super.onGiftReceived(giftId);
        LogUtils.debug("CallingChatActivity", "收到礼物：" + giftId);
        // Looks up the gift by id and passes the parsed data object, not the raw body, to message
        // 20102. A failed request or a non-zero result shows nothing.
        ApiClient.getInstance().getGiftInfo(giftId, new HttpCallback() {
            @Override
            public void onSuccess(String s) {
                GiftInfoResult giftResult = JsonUtils.fromJson(s, GiftInfoResult.class);
                if (giftResult != null && giftResult.getResult() == 0 && giftResult.getData() != null) {
                    handler.obtainMessage(20102, giftResult.getData()).sendToTarget();
                }
            }
        });
    }

    /**
     * One click handler for eight views, bound by id through ButterKnife.
     */
    @OnClick({R.id.giftImg, R.id.local_video_view_container, R.id.btn_report, R.id.img_close, R.id.refuseImg, R.id.switchImg, R.id.img_turntable, R.id.chargeBtn})
    public void btnClickListener(View view) {
        switch (view.getId()) {
            case R.id.refuseImg:
                // The ringer is stopped in both branches. Connected calls end through the end API
                // with the DEFAULT reason, and ringing ones through endCall(1).
                stopRingtone();
                if (callConnected) {
                    endChat(EndReason.DEFAULT);
                } else {
                    endCall(1);
                }
                break;
            case R.id.giftImg:// 礼物
                switchMode(3);
                giftbottomLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.switchImg:// 切换摄像头
                rtcEngine().switchCamera();
                break;
            case R.id.img_close:
                showHangupDialog();
                break;
            case R.id.btn_report:
                report();
                break;
            case R.id.local_video_view_container: // 切换大小视图
                // The tag on smallContainer records which stream the small view holds, and LOCAL
                // means it holds the local preview. Example: after startVideoChat the tag is
                // LOCAL, so a tap moves the remote stream into the small view and the local
                // preview into the big one, then sets the tag to REMOTE.
                smallContainer.removeAllViews();
                bigContainer.removeAllViews();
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
            case R.id.img_turntable:// 礼物转盘
                // onWin passes the won gift and its gType straight to sendGiftMessage without the
                // sendGift server request. onFinish sends a turntable message with an empty
                // payload.
                AlertDialog dialog = new TurntableDialog(this, remoteUid,
                        new TurntableDialog.OnTurntableListener() {
                    @Override
                    public void onWin(Gifts gift, int gType) {
                        // 转盘中奖，发送礼物
                        LogUtils.debug("CallingChatActivity", "转盘中奖，发送礼物 " + gift.toString() + "||" + gType);
                        sendGiftMessage(gift, gType);
                    }

                    @Override
                    public void onFinish() {
                        MessageController.sendTurntableMessage(remoteUid, "");
                    }
                });
                dialog.show();
                // The dialog's window attributes are set after show() to the display's full width
                // and height in pixels, so the dialog fills the screen.
                Display display = getWindowManager().getDefaultDisplay();
                Point windowSize = new Point();
                display.getSize(windowSize);
                WindowManager.LayoutParams params = Objects.requireNonNull(dialog.getWindow()).getAttributes();
                params.width = windowSize.x;
                params.height = windowSize.y;
                dialog.getWindow().setAttributes(params);
                break;
            case R.id.chargeBtn:
                openActivity(AccountActivity.class, "0");
                break;
            default:
                break;
        }
    }

    // 初始化channel
    private void initChannel() {
        // 初始化频道
        LogUtils.debug("CallingChatActivity", "初始化频道 initChannelAndInvite");
        // Asks the server to open a channel for remoteUid. Failure posts 100014, which ends the
        // call with endCall(1) and shows a network toast; success goes to 20103 with the raw body.
        ApiClient.getInstance().videoCall(remoteUid, new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> params) {
                handler.sendEmptyMessage(100014);
                LogUtils.debug("CallingChatActivity", "初始化频道 失败 ");
                reportError(ApiUrls.videoCallUrl, "onFailure", getClass().getName());
            }

            @Override
            public void onSuccess(String s) {
                LogUtils.debug("CallingChatActivity", "初始化频道 成功 " + s);
                handler.obtainMessage(20103, s).sendToTarget();
            }
        });
    }

        /**
     * 接受到呼叫
     */
    private static final int CUSTOM_CALL_OK = 100;
    /**
     * 接受到挂断
     */
    private static final int CUSTOM_CALL_HUNGUP = 101;
    /**
     * 呼叫超时
     */
    private static final int CALL_TIME_OUT = 1;
    /**
     * uiHandler is handed to AgoraLoginManager in initData. No code in this class sends
     * CUSTOM_CALL_OK, CUSTOM_CALL_HUNGUP or HUNG_UP.
     */
    private static final int HUNG_UP = 5;

    /**
     * Built with the no-argument Handler constructor during activity construction, so it is bound
     * to the main looper and runs every case below on the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CALL_TIME_OUT:// 接通前判断超时
                    int timeout = msg.arg1;
                    LogUtils.debug("CallingChatActivity", "CALL_TIME_OUT custom--->>>" + timeout);
                    // The comparison is strictly greater, so the run carrying 30 does not end the
                    // call and the run carrying 31 does. Cancelling first stops further ticks, so
                    // endCall(3) is queued only once.
                    if (timeout > CALL_TIMEOUT) {// 超时
                        cancelTimeoutTask();
                        showToast(getResources().getString(R.string.not_move));
                        uiHandler.postDelayed(() -> endCall(3), 1000);
                    }
                    break;
                case 2:// 同步通话时间
                    try {
                        timeTv.setVisibility(View.VISIBLE);
                        // ChatTimeTask writes chatTime just before it sends this message, so the
                        // label shows the latest value.
                        String timeString = DateUtils.formatTime(chatTime);
                        timeTv.setText(timeString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case HUNG_UP:
                    switchMode(2);
                    break;
                case CUSTOM_CALL_OK:// 对方接受呼叫，请求通话key
                    LogUtils.debug("CallingChatActivity", "custom--->>> 对方接受到呼叫 ，请求通话key");
                    // The peer accepted, so the next step is the join key; its reply (20106) joins
                    // the RTC channel.
                    requestJoinKey();
                    break;
                case CUSTOM_CALL_HUNGUP:// 呼叫过程对方挂断通话
                    LogUtils.debug("CallingChatActivity", "custom--->>> 对方挂断了呼叫");
                    MyApplication.getInstance().refreshUserInfo();
                    showToast(getResources().getString(R.string.cut_down_call));
                    // Set before teardown so that 10305 skips sending a hangup message back.
                    peerHungUp = true;
                    stopRingtone();
                    // After connection the call ends through the end API with REFUSE_CALL; before
                    // connection it ends through endCall(2).
                    if (callConnected) {
                        endChat(EndReason.REFUSE_CALL);
                    } else {
                        endCall(2);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 开始播放铃声
     */
    private void startRingtone() {
        // The 1 s delay is followed by a check that skips playback if the activity is finishing or
        // stopRingtone has already nulled the player. A call that ends within that second
        // therefore stays silent.
        uiHandler.postDelayed(() -> {
            if (!isFinishing() && null != ringPlayer) {
                ringPlayer.play(1, -1);
            }
        }, 1000);
    }

    /**
     * 停止播放铃声
     */
    private void stopRingtone() {
        if (null != ringPlayer) {
            ringPlayer.stop(1);
            ringPlayer = null;
        }
    }

    /**
     * 发送未接来电消息
     */
    protected void sendMissedCallMessage() {
        // Called only from endCallDelayed, and only when the call never connected.
        String message = getString(R.string.call_miss1);
        MessageController.sendTextMessage(remoteUid, message);
    }

    // 获取主播信息回调
    HttpCallback infoCallback = new HttpCallback() {
        // A null body is treated as failure, so both outcomes end up as either 100010 or 100014.
        @Override
        public void onFailure(Map<String, ?> params) {
            handler.sendEmptyMessage(100014);
        }

        @Override
        public void onSuccess(String s) {
            if (s != null) {
                handler.obtainMessage(100010, s).sendToTarget();
            } else
                handler.sendEmptyMessage(100014);
        }
    };

    /**
     * Only failure acts: it posts 100014, which ends the call. Success only logs.
     */
    ResultCallback<Void> inviteCallback = new ResultCallback<Void>() {

        @Override
        public void onFailure(ErrorInfo errorInfo) {
            handler.sendEmptyMessage(100014);
            LogUtils.info("邀请失败");
        }

        @Override
        public void onSuccess(Void responseInfo) {
            LogUtils.info("邀请成功");
        }
    };

    /**
     * 结束通话回调
     */
    HttpCallback endCallCallback = new HttpCallback() {
        // Failure still posts 10305, so the screen closes either way. On a zero result the
        // server's candy counts and call time are kept for finishCall, and notifyCallEnd(4) runs
        // before 10305 is posted.
        @Override
        public void onFailure(Map<String, ?> params) {
            handler.obtainMessage(10305).sendToTarget();
        }

        @Override
        public void onSuccess(String s) {
            JoinEndModel joinEnd = JsonUtils.fromJson(s, JoinEndModel.class);
            if (joinEnd != null && joinEnd.getResult() == 0) {
                videoCandy = joinEnd.getData().getVideo();
                giftCandy = joinEnd.getData().getGift();
                callTime = joinEnd.getData().getCallTime();
                notifyCallEnd(4);
            }
            handler.obtainMessage(10305, s).sendToTarget();
        }
    };

    /**
     * Receives the message codes that this class's network callbacks post to handler. It runs the
     * UI work and the next step of the call flow for each reply on the handler's thread.
     */
    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            case 8:// 转盘动画
                img_turntable.startAnimation(turntableAnimation);
                break;
            case 100010:// 获取用户信息
                // Only a zero result with data replaces broadcaster and continues into
                // showCalleeInfo; any other reply is ignored here.
                BroadcasterInfoResult broInfo = JsonUtils.fromJson((String) msg.obj, BroadcasterInfoResult.class);
                if (broInfo != null && broInfo.getResult() == 0 && broInfo.getData() != null) {
                    broadcaster = broInfo.getData();
                    showCalleeInfo();
                }
                break;
            case CREATE_CALL_CODE:
                // 创建通话记录成功，开始本地视频通话
                JoinKeyResult createCallRe = JsonUtils.fromJson((String) msg.obj, JoinKeyResult.class);
                // On success, startVideoChat sets up the connected view. The key from the record
                // reply then replaces the engine's token, and its deposit refreshes the balance.
                // On failure the server message is shown when the body parsed, and the call ends
                // by the path that callConnected selects.
                if (createCallRe != null && createCallRe.getResult() == 0 ) {
                    startVideoChat();
                    rtcEngine().renewToken(createCallRe.getData().getKey());
                    PrefsManager.getInstance().putInt("diamond", createCallRe.getData().getDeposit());
                    applyJoinKey(createCallRe.getData());
                } else {
                    if(createCallRe != null) {
                        showToast(createCallRe.getMessage());
                    }
                    LogUtils.debug("CallingChatActivity", "CREATE_CALL_CODE 创建通话记录失败 结束通话 execLeaveAsync channelName： " + channelName + "|chatTime:" + chatTime);
                    if (callConnected) {
                        endChat(EndReason.CREATE_CALL_ERROR);
                    } else {
                        endCall(1);
                    }
                }
                break;

            case 20106:// 加入房间
                JoinKeyResult joinKeyRe = JsonUtils.fromJson((String) msg.obj, JoinKeyResult.class);

                // The key is stored in prefs because createCallRecord reads it back, and expireAt
                // is kept for that same request. The join uses the channel from 20103 and the
                // local uid set in initData. A non-zero result is ignored.
                if (joinKeyRe != null && joinKeyRe.getResult() == 0 ) {
                    String key = joinKeyRe.getData().getKey();
                    PrefsManager.getInstance().putString("joinKey", key);
                    PrefsManager.getInstance().putInt("diamond", joinKeyRe.getData().getDeposit());
                    expireAt = joinKeyRe.getData().getExpireAt();
                    worker().joinChannel(channelName, config().mUid);
                    refuseLayout.setVisibility(View.GONE);
                }
                break;
            case 100014:
                LogUtils.debug("CallingChatActivity", "CALL_ERR_CODE 结束通话 execLeaveAsync channelName： " + channelName + "|chatTime:" + chatTime);
                endCall(1);
                showToast(getResources().getString(R.string.quit_by_net));
                break;
            case 20103:// 初始化频道返回
                ChannelResult channelResult = JsonUtils.fromJson((String) msg.obj, ChannelResult.class);
                if (channelResult != null) {
                    switch (channelResult.getResult()) {
                        case 0:
                            // channelName must be set here, because the invite, requestJoinKey,
                            // createCallRecord and both end APIs read it. The value is also copied
                            // into config().mChannel, which leaveAgoraChannel uses.
                            channelName = channelResult.getData().getChannel();
                            config().mChannel = channelName;
                            PrefsManager.getInstance().putString("channel", channelName);
                            AgoraLoginManager.getInstance()
                                    .sendCallInvite(channelName, remoteUid, JsonUtils.toJson(MyApplication.getUserInfo()), inviteCallback);
                            // The null check keeps a second success from starting a second
                            // ring-timeout ticker.
                            if (timeoutTask == null) {
                                timeoutTask = new CallTimeoutTask();
                                uiHandler.postDelayed(timeoutTask, 1000);
                            }
                            break;
                        case 8:// 余额不足
                            // Result 8 (low balance) shows the buy prompt only while isResumed.
                            // Both buttons end the call with endCall(1), and the positive one also
                            // opens the account screen.
                            if (isResumed) {
                                LogUtils.debug("CallingChatActivity", "余额不足 结束通话 execLeaveAsync channelName： " + channelName + "|chatTime:" + chatTime);
                                DialogUtil.showConfirmDialog(this, R.string.prompt_buy, R.string.dialog_buy_diamond, (dialog, which) -> {
                                    endCall(1);
                                    openActivity(AccountActivity.class, "0");
                                }, (dialog, which) -> endCall(1));
                            }
                            break;
                        default:
                            LogUtils.debug("CallingChatActivity", "VIDEO_CALL_CODE 结束通话 execLeaveAsync channelName： " + channelName + "|chatTime:" + chatTime + "|m.getResult()" + channelResult.getResult());
                            endCall(1);
                            showToast(channelResult.getMessage());
                            break;
                    }
                } else {
                    showToast(getString(R.string.request_net_err));
                }
                break;
            case 20107: //  发送礼物API请求返回
                SendGiftResult sendGiftResult = JsonUtils.fromJson((String) msg.obj, SendGiftResult.class);
                if (sendGiftResult != null) {
                    switch (sendGiftResult.getResult()) {
                        case 0:// 验证成功
                            LogUtils.debug("CallingChatActivity", "gift 发送礼物服务器验证成功，开始给对方发送消息");
                            // The response body arrives in obj and the gift arrives as JSON in the
                            // bundle, where sendGift stored it. The animation key is the gift uid
                            // plus ":1" for sent gifts (received ones use ":2"), and sentDiamonds
                            // accumulates each gift's diamond price.
                            Gifts gift = JsonUtils.fromJson(msg.getData().getString("gift"), Gifts.class);
                            if (gift != null) {
                                showGiftAnimation(gift.getUid() + ":1", gift, 1, true);
                                sendGiftMessage(gift, sendGiftResult.getData().getUid());
                                sentDiamonds += gift.getDiamonds();
                            }
                            // The deposit from the reply is copied to the field, the user info and
                            // the balance label before a full user-info refresh.
                            deposit = sendGiftResult.getData().getDeposit();
                            MyApplication.getUserInfo().setDeposit(deposit);
                            banlanceTv.setText(String.valueOf(deposit));

                            MyApplication.getInstance().refreshUserInfo();
                            break;
                        case 8:// 余额不足
                            LogUtils.debug("CallingChatActivity", "gift 发送礼物失败,余额不足");
                            DialogUtil.showConfirmDialog(this, R.string.prompt_buy, R.string.not_enough_pay, (dialog, which) -> openActivity(AccountActivity.class, "0"), (dialog, which) -> {
                            });

                            MyApplication.getInstance().refreshUserInfo();
                            break;
                        default:// 其它情况。
                            LogUtils.debug("CallingChatActivity", "gift 发送礼物失败,其它原因" + sendGiftResult.getMessage());
                            showToast(sendGiftResult.getMessage());
                            break;
                    }
                } else {
                    showToast(getString(R.string.request_net_err));
                }
                break;
            case 20105:// 续key失败
                LogUtils.debug("CallingChatActivity", "JOIN_RENEW_ERR_CODE 续key失败 结束通话 execLeaveAsync channelName： " + channelName + "|chatTime:" + chatTime);
                // The renewal request failed at the network level, so the connected call ends with
                // JOIN_RENEW_ERR_CODE.
                endChat(EndReason.JOIN_RENEW_ERR_CODE);
                break;
            case 20102:// 直播间接受礼物
                Gifts gift = (Gifts) msg.obj;
                if (gift != null) {
                    showGiftAnimation(gift.getUid() + ":2", gift, 2, true);
                    MyApplication.getInstance().refreshUserInfo();
                    // Received gifts add to receivedDiamonds only when showCoins is on. The coin
                    // view is then recomputed from chatTime and the user's charge value when that
                    // value is positive.
                    if (showCoins) {
                        jingbiLayout.setVisibility(View.VISIBLE);
                        receivedDiamonds += gift.getDiamonds();
                        int chargeValues = MyApplication.getUserInfo().getChargeValues();
                        if (chargeValues > 0 ) {
                            updateCoins(chatTime, chargeValues);
                        }

                    }
                }
                break;
            case 20104:// 续key返回
                JoinKeyResult renewKeyRe = JsonUtils.fromJson((String) msg.obj, JoinKeyResult.class);
                
                if (renewKeyRe != null && renewKeyRe.getResult() == 0 ) {

                    // The renewed key becomes the running engine's token, and applyJoinKey
                    // refreshes the balance and the remaining-time tip. A failed parse or a
                    // non-zero result ends the chat with JOIN_RENEW_ERR_CODE.
                    worker().getRtcEngine().renewToken(renewKeyRe.getData().getKey());
                    PrefsManager.getInstance().putInt("diamond", renewKeyRe.getData().getDeposit());
                    applyJoinKey(renewKeyRe.getData());
                } else {
                    if(renewKeyRe != null) {
                        showToast(renewKeyRe.getMessage());
                    }
                    LogUtils.debug("CallingChatActivity", "JOIN_RENEW_CODE 续key失败 结束通话 execLeaveAsync channelName： " + channelName + "|chatTime:" + chatTime);
                    endChat(EndReason.JOIN_RENEW_ERR_CODE);
                }

                break;
            case 104:// 获取key或创建通话记录失败
                endCall(1);
                break;
            case 10305: // 结束通话返回
                DialogUtil.dismissLoading();
                // The channel is left before finishCall closes the screen.
                if (!peerHungUp) {
                    sendHangupMessage();
                }
                leaveAgoraChannel();
                finishCall();
                break;
            case CALL_END_CALLBACK_CODE:// 挂断通话回调
                DialogUtil.dismissLoading();
                // The invite is cancelled only if a channel was obtained. For a failure before
                // 20103 succeeded, channelName can still be empty.
                if (!TextUtils.isEmpty(channelName)) {
                    AgoraLoginManager.getInstance().cancelInvite(channelName, remoteUid);
                }
                endCallDelayed();
                break;
            default:
                break;
        }
    }

    /**
     * 配置引擎
     */
    private void configureEngine() {
        // Reads the encryption key and mode from the launching intent under fixed extra names and
        // passes them to the worker's engine setup. It runs in initData, before any channel is
        // joined.
        String encryptionKey = getIntent().getStringExtra("xdL_encr_key_");

        String encryptionMode = getIntent().getStringExtra("tOK_edsx_Mode");

        worker().configEngine(encryptionKey, encryptionMode);
    }

    // 未接通时发送未接来电消息，稍后关闭页面
    private void endCallDelayed() {
        // Also reached directly from showCalleeInfo, for a busy callee or a missing signaling
        // login; no cancel API is called on that path. finishCall runs 200 ms later on uiHandler,
        // after a last timeout cancel.
        if (!callConnected) {
            sendMissedCallMessage();
        }
        uiHandler.postDelayed(() -> {
            cancelTimeoutTask();
            finishCall();
        }, 200);       
    }

    /**
     * Static, so all instances of this activity share it. onResume sets it true and onRelease sets
     * it false, and message 20103 reads it before showing the low-balance dialog.
     */
    public static volatile boolean isResumed;

    /**
     * Leaves the channel stored in config().mChannel at 20103 and stops the local preview.
     */
    private void leaveAgoraChannel() {
        worker().leaveChannel(config().mChannel);
        worker().preview(false, null, 0);
    }

    /**
     * 接通后续约key
     */
    private void renewKey() {
        // renewCount is incremented before the request, so ChatTimeTask's schedule moves on even
        // if the renewal then fails. It is called from the chat ticker and from engine event 19.
        // Success goes to 20104 and failure to 20105.
        renewCount++;
        ApiClient.getInstance().renewKey(channelName, new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> params) {
                LogUtils.debug("CallingChatActivity", "续key失败");
                handler.sendEmptyMessage(20105);
                reportError(ApiUrls.renewUrl, "onFailure", getClass().getName());
            }

            @Override
            public void onSuccess(String s) {
                LogUtils.debug("CallingChatActivity", "第" + renewCount + "次续key|" + s);
                handler.obtainMessage(20104, s).sendToTarget();
            }
        });
    }

    /**
     * 结束通话
     */
    private void finishCall() {
        // Timers stop and the activity finishes first, and the end screen opens only for connected
        // calls. callTime falls back to the on-screen timer text when the end API supplied none.
        if (null != timer) {
            timer.cancel();
        }

        callTimer.cancel();
        cancelTimeoutTask();
        cancelChatTimer();
        finish();
        if (callConnected) {
            Intent intent = new Intent(this, CallingEnd.class);
            intent.putExtra("calltype", MyApplication.getUserInfo().getAuth());
            if (TextUtils.isEmpty(callTime)) {
                callTime = timeTv.getText().toString();
            }
            intent.putExtra("calltime", callTime);
            intent.putExtra("uid", broadcaster.getUid());
            // For auth 2, the recording upload is broadcast with the channel and recordPath. The
            // end screen is skipped when videoCandy is zero or less.
            if (MyApplication.getUserInfo().getAuth() == 2) {
                intent.putExtra("giftCandy", giftCandy);
                intent.putExtra("videoCandy", videoCandy);
                Intent uploadIntent = new Intent();
                uploadIntent.putExtra(Constants.uploadChannel, channelName);
                uploadIntent.putExtra(Constants.uploadFilePath, recordPath);
                uploadIntent.setAction(Constants.uploadBroadcast);
                sendBroadcast(uploadIntent);

                if (videoCandy <= 0) {
                    return;
                }
            } else {
                // Other users see the callee's portrait and nickname and the sum of both candy
                // counts, e.g. 120 video + 30 gift = 150 diamonds.
                intent.putExtra("portrait", broadcaster.getPortrait());
                intent.putExtra("nickname", broadcaster.getNickname());
                intent.putExtra("diamonds", videoCandy + giftCandy);
            }
            startActivity(intent);
        }
    }

    /**
     * 申请joinKey
     */
    private void requestJoinKey() {
        // Called after the peer accepts. The reply goes to 20106 and a failure to 104.
        ApiClient.getInstance().getJoinKey(channelName, new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> params) {
                LogUtils.debug("CallingChatActivity", "获取key失败");
                handler.obtainMessage(104).sendToTarget();
                reportError(ApiUrls.videoJoinUrl, "onFailure", getClass().getName());
            }

            @Override
            public void onSuccess(String s) {
                LogUtils.debug("CallingChatActivity", "getJoinKey  joinVideo " + s);
                handler.obtainMessage(20106, s).sendToTarget();
            }
        });
    }

    @Override
    protected void initUIandEvent() {
        super.initUIandEvent();
    }

    @Override
    public void onCutDownForbidden() {
        // The connected chat ends with FORBID_CUT_DOWN.
        super.onCutDownForbidden();
        LogUtils.debug("CallingChatActivity", "封禁 结束通话 execLeaveAsync channelName： " + channelName + "|chatTime:" + chatTime);
        endChat(EndReason.FORBID_CUT_DOWN);
    }

    /**
     * Always reached on the UI thread through onExtraCallback, which also drops events once the
     * activity is finishing.
     */
    private void handleEngineEvent(int eventType, Object... data) {
        switch (eventType) {
            case 8:// 音量回调
                IRtcEngineEventHandler.AudioVolumeInfo[] infos = (IRtcEngineEventHandler.AudioVolumeInfo[]) data[0];
                if (infos.length == 1) { // only one speaker
                    // uid: remote user id
                    int uid = infos[0].uid;
                }
                break;
            case 10:// 视频卡顿回调
                IRtcEngineEventHandler.RemoteVideoStats stats = (IRtcEngineEventHandler.RemoteVideoStats) data[0];
                if (null == stats) {
                    return;
                }
                // Only the callee's stats count. The remoteVideoStalled flag shows the stall
                // overlay once when the rendered frame rate drops to zero or below, and hides it
                // once when frames come back.
                if (String.valueOf(stats.uid).equals(remoteUid)) {
                    if (stats.rendererOutputFrameRate <= 0) {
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
            case 14:// RTC 连接丢失
                LogUtils.debug("CallingChatActivity", " EVENT_TYPE_ON_APP_LOST  RTC 连接失败");
                // On connection loss the channel is left first. The channel and end code are
                // broadcast, and then the call ends by the path that callConnected selects.
                leaveAgoraChannel();
                Intent intent = new Intent();
                intent.setAction("com.miumiu.yizhiliao.agora.net.error");
                intent.putExtra("channel", channelName);
                intent.putExtra("type", EndReason.AGORA_NEWWORK_ERROR.getCode());
                sendBroadcast(intent);

                if (callConnected) {
                    endChat(EndReason.AGORA_NEWWORK_ERROR);
                } else {
                    endCall(1);
                }
                break;
            case 13:
                // Only the value 3 in the first data item shows the no-network toast.
                if (((Integer) data[0]) == 3) {
                    showToast(getString(R.string.msg_no_network_connection));
                }

                break;
            case 19:// RTC 请求续Key。
                // The engine's request for a new key is forwarded to the server through renewKey.
                renewKey();
                break;
        }
    }

    // 通话计时
    class ChatTimeTask implements Runnable {
        /**
         * Elapsed time is the shared currentSeconds minus startSeconds, which startVideoChat set
         * equal at connect, so the label follows that counter rather than counting ticks; a
         * negative difference is clamped to 0. Renewal fires when (chatTime + 1) / 60 exceeds
         * renewCount. With renewCount at 0, the first renewal comes at chatTime 59 (60 / 60 = 1)
         * and the next at 119, each one second before a full minute.
         */
        @Override
        public void run() {
            chatTime = currentSeconds - startSeconds;
            if (chatTime < 0) {
                chatTime = 0;
            }
            uiHandler.postDelayed(this, 1000);
            uiHandler.sendEmptyMessage(2);

            if (chatTime == 6) {
                startTransAnimation(warnTv);
            }
            // From 30 s on, this runs every tick; settleNewUser's own flag and user checks decide
            // whether a request is sent.
            if (chatTime >= 30) {
                settleNewUser();
            }
            if (chatTime > 0 && (chatTime + 1) / 60 > renewCount) {
                renewKey();
                startTransAnimation(warnTv);
            }
        }
    }

    /**
     * Latest balance from the record, key-renewal and gift replies.
     */
    private int deposit;

    private void applyJoinKey(JoinKey joinKeyData) {
        if (joinKeyData != null) {
            // sustain is shown as a remaining-time tip only when it is not -1 and is at most 2.
            // Called from CREATE_CALL_CODE and 20104.
            int sustain = joinKeyData.getSustain();
            deposit = joinKeyData.getDeposit();
            // The same deposit is written to both balance labels and to the user info.
            String str_deposit = (deposit + "");
            balanceTv.setText(String.format(getResources().getString(R.string.my_count2), str_deposit));
            MyApplication.getUserInfo().setDeposit(deposit);
            banlanceTv.setText(str_deposit);
            if (sustain != -1 && sustain <= 2) {
                try {
                    String durationStr = DateUtils.formatDuration(sustain);
                    String text = String.format(getResources().getString(R.string.video_chat_time), durationStr);
                    claatimeTv.setText(text);
                    showCallTimeTip();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                if (showCoins) {
                    jingbiLayout.setVisibility(View.VISIBLE);
                    int chargeValues = MyApplication.getUserInfo().getChargeValues();
                    if (chargeValues > 0) {
                        updateCoins(chatTime, chargeValues);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private void cancelChatTimer() {
        if (null != chatTimeTask) {
            uiHandler.removeCallbacks(chatTimeTask);
            chatTimeTask = null;
        }
    }

    /**
     * Registered in registerNoMoneyReceiver. onDestroy removes its listener and unregisters it
     * only if it was created.
     */
    private NoEnouthMoneyReceiver receiver;

    private void showHangupDialog() {
        int messageRes = R.string.loginout_chat;
        // For auth 2, a connected call in its first 30 s (0 < chatTime <= 30) gets a different
        // warning. For example, chatTime 31 falls back to the normal text, and so does 0 before
        // connection.
        if (MyApplication.getUserInfo().getAuth() == 2) {
            if (chatTime > 0 && chatTime <= 30) {
                messageRes = R.string.loginout_chat_30;
            }
        }
        DialogUtil.showConfirmDialog(this, true, R.string.prompt, messageRes, (dialog, which) -> {
            // On confirm, a connected call first settles the new-user charge and then ends through
            // the end API; an unconnected one ends through endCall(1).
            if (callConnected) {
                settleNewUser();
                LogUtils.debug("CallingChatActivity", "  结束通话 自己挂断 execLeaveAsync channelName： " + channelName + "|chatTime:" + chatTime);
                endChat(EndReason.DEFAULT);
            } else {
                endCall(1);
            }
        }, (dialog, which) -> {
        });
    }

    /**
     * Continues start-up once broadcaster is known, either from the intent or from message 100010.
     * A busy callee (state 2) and a missing signaling login both stop here through endCallDelayed,
     * before any channel exists; only a logged-in caller with a non-busy callee reaches
     * initChannel.
     */
    private void showCalleeInfo() {
        GlideUtils.loadAvatar(broadcaster.getPortrait(), avatarImg);
        if (null != nameTv && broadcaster.getNickname() != null) {
            nameTv.setText(broadcaster.getNickname());
        }

        if (broadcaster.getState() == 2) {// 对方忙
            showToast(getResources().getString(R.string.is_busy));
            endCallDelayed();
            return;
        }

        if (AgoraLoginManager.getInstance().isLoggedIn()) {
                        initChannel();
        } else {
            AgoraLoginManager.getInstance().login();
            showToast(getString(R.string.net_err_restart, "RTM"));
            endCallDelayed();
        }
    }

    // 获取主播信息
    private void loadBroadcaster(String uid) {
        // An empty uid finishes the activity at once, without the end flow.
        if (TextUtils.isEmpty(uid)) {
            finish();
            return;
        }
        ApiClient.getInstance().getBroadcasterInfo(uid, infoCallback);
    }

    // 接通后切换到视频通话界面并开始计时
    private void startVideoChat() {
        // Runs once the call record exists. The LOCAL tag matches the layout set below (remote
        // big, local small). The ring timeout and ringer stop, and startSeconds is aligned with
        // currentSeconds so that ChatTimeTask starts from 0. Only then is the call marked
        // connected, and the ticker starts 1 s later.
        DialogUtil.dismissLoading();
        recordCreated = true;
        smallContainer.setTag("LOCAL");
        bigContainer.removeAllViews();
        smallContainer.removeAllViews();
        setupRemoteVideo(bigContainer, remoteUid);
        setupLocalVideo(smallContainer);
        cancelTimeoutTask();
        stopRingtone();
        MyApplication.getInstance().refreshUserInfo();
        switchMode(2);
        VideoChatBaseActivity.startSeconds = VideoChatBaseActivity.currentSeconds;
        callConnected = true;
        if (chatTimeTask == null) {
            chatTimeTask = new ChatTimeTask();
        }
        uiHandler.postDelayed(chatTimeTask, 1000);
        // The gift layout is shown for auth 2 users and for users whose created flag is false.
        if (MyApplication.getUserInfo().getAuth() == 2 || !MyApplication.getUserInfo().isCreated()) {
            giftWholeLayout.setVisibility(View.VISIBLE);
        }
        switchImg.setVisibility(View.VISIBLE);
    }

    // 结束已接通的通话
    private void endChat(EndReason reason) {
        // Ends a connected call. The timers stop before recordChat stores the channel and the
        // final chatTime, and the end API then gets the reason's string form. endCallCallback
        // posts 10305 for every outcome.
        LogUtils.debug("CallingChatActivity", "结束通话 execLeaveAsync channelName： " + channelName + "|chatTime:" + chatTime);
        cancelTimeoutTask();
        cancelChatTimer();
        recordChat(channelName, chatTime);
        DialogUtil.showLoading(this);
        ApiClient.getInstance().endChat(channelName, reason.toString(), endCallCallback);
    }

    @Override
    protected void onRelease() {
        // Leaves the channel, unregisters from engine events and clears the shared isResumed flag.
        super.onRelease();
        leaveAgoraChannel();
        event().removeEventHandler(this);
        isResumed = false;
    }

    @Override
    protected void initListener() {
        super.initListener();
        // A panel click sends the gift at the clicked position in the app's gift list; when the
        // list is empty, the click is ignored.
        giftView.setOnGiftClickListener(position -> {
            if (MyApplication.getInstance().getGifts().size() > 0) {
                Gifts gift = MyApplication.getInstance().getGifts().get(position);
                sendGift(gift, remoteUid, 1);
            }
        });
        mohuImg.setOnClickListener(blurClickListener);


        // The local preview starts 200 ms later in the big container, matching the REMOTE tag that
        // initData set on smallContainer.
        new Handler().postDelayed(() -> {
            setupLocalVideo(bigContainer);
            rtcEngine().startPreview();
        }, 200);

        // The gift counters restart at zero for this call. The chat handler registered here is
        // removed in onDestroy.
        receivedDiamonds = 0;
        sentDiamonds = 0;
        event().addEventHandler(CallingChatActivity.this);
        RongChatManager.addHandler(handler);
    }

    @Override
    protected void initData() {
        super.initData();

        // Order matters here. mUid is set before configureEngine and any join, and remoteUid is
        // read before showCalleeInfo or loadBroadcaster needs it. parseInt throws if the stored
        // user id is not numeric.
        ringPlayer = new CallRinger(this);
        chatTimeTask = new ChatTimeTask();

        config().mUid = Integer.parseInt(PrefsManager.getInstance().getUserId());
        remoteUid = getIntent().getStringExtra("remote_user");

        // uiHandler is handed over before showCalleeInfo can send any invite.
        AgoraLoginManager.getInstance().setHandler(uiHandler);
        configureEngine();
        smallContainer.setTag("REMOTE");

        giftView = new GiftPanel(this);


        registerNoMoneyReceiver();

        // A Broadcaster serialized into the intent skips the info request.
        if (getIntent().getSerializableExtra("Object_data") != null) {
            broadcaster = (Broadcaster) getIntent().getSerializableExtra("Object_data");
            showCalleeInfo();
        } else {
            loadBroadcaster(remoteUid);
        }
        startRingtone();

        setupViews();

        giftQueue.clear();

        setupTimers();
        rtcEngine().enableLastmileTest();
    }


    // 余额不足通知
    private void registerNoMoneyReceiver() {
        // 广播接收器实例化
        receiver = new NoEnouthMoneyReceiver();

        // 创建一个意图过滤器
        IntentFilter filter = new IntentFilter();
        // 添加要过滤的Action
        filter.addAction("no_enouth_money");

        // 注册BroadcastReceiver
        registerReceiver(receiver, filter);
        // The listener shows an alert whose button handler is a NoMoneyClickListener for this
        // activity.
        receiver.setOnNoMoneyListener(() -> DialogUtil.showAlert(this, getResources().getString(R.string.prompt), getResources().getString(R.string.custom_not_enough), new NoMoneyClickListener(this)));
    }

    /**
     * A request is sent only while newUserPaid is false, the user's created flag is true and the
     * auth differs from USER_IS_SHOW. A failed request leaves the flag false, so a later call
     * tries again.
     */
    private void settleNewUser() {
        // 新用户结算
        if (!newUserPaid && (MyApplication.getUserInfo().isCreated() && MyApplication.getUserInfo().getAuth() != Broadcaster.USER_IS_SHOW)) {
            LogUtils.debug("CallingChatActivity", "newUserPay 用户结算");
            ApiClient.getInstance().newUserPay(channelName, new HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    newUserPaid = true;
                }
            });
        }
    }

    @Override
    public void onLastmileQuality(int quality) {
        LogUtils.debug("CallingChatActivity", "网络状态回调 quality:" + quality);
        // runOnUiThread makes the toast run on the main thread, whichever thread calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 3 and 4 (poor and bad) show one tip, values above 4 another.
                if (quality == 3 || quality == 4) {
                    showToast(getString(R.string.poor_network2));
                } else if (quality > 4) {
                    showToast(getString(R.string.poor_network3));
                }
            }
        });
    }

    // 对方视频卡顿回调
    @Override
    public void onRemoteVideoStateChanged(int state) {
        LogUtils.debug("CallingChatActivity", "对方视频卡顿 uid:" + state);
        // The toast is moved to the main thread in the same way.
        runOnUiThread(() -> showToast(getString(R.string.the_signal_is_not_good)));
    }

    @Override
    public void onFirstRemoteVideoDecoded(
            int uid, int width, int height, int elapsed) {
        LogUtils.debug("CallingChatActivity", "onFirstRemoteVideoDecoded uid" + uid);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        LogUtils.debug("CallingChatActivity", "onJoinChannelSuccess uid" + uid + "|channel" + channel);
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        // Only the callee's uid triggers the record. remoteUid is a string, so the int uid is
        // compared in its text form.
        if (remoteUid.equals(String.valueOf(uid))) {
            // 对方进入房间后创建通话记录
            createCallRecord();
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        LogUtils.debug("CallingChatActivity", "对方离开房间uid:" + uid);
        // The same text comparison applies. The toast, the settlement for calls lasting 30 s or
        // more, and endChat(OFFLINE) all run on the main thread.
        if (remoteUid.equals(String.valueOf(uid))) {
            runOnUiThread(() -> {
                showToast(getString(R.string.user_loginout));

                if (chatTime >= 30) {
                    settleNewUser();
                }
                endChat(EndReason.OFFLINE);
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key shows the hang-up dialog; returning false without calling super leaves the
        // event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showHangupDialog();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (giftWholeLayout.getVisibility() == View.VISIBLE) {
            giftWholeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    protected void onDestroy() {
        // Cleans up the tickers, the loading dialog, the receiver, the ringer, the RTC channel,
        // the signaling manager and the chat handler.
        super.onDestroy();
        cancelChatTimer();
        cancelTimeoutTask();

        DialogUtil.dismissLoading();

        if (null != receiver) {
            receiver.removeListener();
            unregisterReceiver(receiver);
        }

        stopRingtone();

        worker().getRtcEngine().leaveChannel();

        AgoraLoginManager.getInstance().release();
        RongChatManager.removeHandler(handler);
    }

    @Override
    public void onExtraCallback(final int type, final Object... data) {
        // Engine events are moved to the UI thread before handleEngineEvent runs, and are dropped
        // once the activity is finishing.
        runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            handleEngineEvent(type, data);
        });
    }

    // 发送礼物
    private void sendGift(Gifts gift, String targetId, int type) {
        // The charge request goes out only while the IM connection is CONNECTED; otherwise a
        // reconnect check starts and an error toast is shown. A successful reply is sent as
        // message 20107 with the gift serialized into the bundle, because obj already holds the
        // response body.
        if (io.rong.imlib.RongIMClient.getInstance()
                .getCurrentConnectionStatus() == io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            ApiClient.getInstance().sendGift(String.valueOf(gift.getUid()), targetId, String.valueOf(type),
                    new HttpCallback() {
                @Override
                public void onSuccess(String s) {
                    Message message = new Message();
                    message.what = 20107;
                    message.obj = s;
                    Bundle bundle = new Bundle();
                    bundle.putString("gift", JsonUtils.toJson(gift));
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            });
        } else {
            // 连接融云
            RongConnectionManager.SingletonHolder.getInstance().checkConnectionStatus();
            showToast(getString(R.string.net_err_restart, "IM"));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_calling_chat;
    }

}
