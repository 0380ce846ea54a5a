/*
 * Decides, each time it is asked, whether to start an automatic outgoing video call for a regular
 * user, then carries that call through chained async steps. handleIncomingCall filters on login,
 * role, do-not-disturb, a call counter and open call screens. When a chat room is open, it first
 * shows a dialog and waits for it. startAutoCall then requests a broadcaster. The answer may lead
 * to a channel request and an Agora RTM call invite, and launchVideoCall finally opens the call
 * screen. callCount lives in this instance, while the once-a-day mark is kept in preferences under
 * "sp_is_run_ai_b".
 */
package com.weltatra.yizhiliao.server;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weltatra.chatroom.ui.ChatRoomActivity;
import com.weltatra.chatroom.ui.RoomDialogActivity;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.activity.video.CallingChatActivity;
import com.weltatra.yizhiliao.activity.video.RemoteVideoCallActy;
import com.weltatra.yizhiliao.activity.video.VideoChatAnchorActivity;
import com.weltatra.yizhiliao.agora.AgoraLoginManager;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.result.ChannelResult;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.LogUtils;
import com.weltatra.yizhiliao.utils.PrefsManager;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class ConnectionMonitor {

    String logTag = "AIBService";

    /**
     * Starts at -1, so the first handleIncomingCall raises it to 0 and is rejected. The next three
     * calls (counts 1, 2, 3) may go through, and every later one is blocked, since nothing in this
     * class lowers the counter again.
     */
    private int callCount = -1;

    private Context context;

    public ConnectionMonitor(Context context) {
        this.context = context;
    }

    /**
     * Formats the current day as yyyyMMdd in the default time zone and reads it as a number.
     * Because the year leads, a later day always gives a larger value, across month and year ends
     * too.
     */
    private Long getTodayDateKey() {
        return Long.parseLong(formatDate("yyyyMMdd", System.currentTimeMillis()));
    }

    private void startAutoCall() {
        // Type 1 means the user has a positive deposit and 0 means none. The same value is sent to
        // the server and later decides whether a channel is requested.
        int isNew = MyApplication.getUserInfo().getDeposit() > 0 ? 1 : 0;
        LogUtils.logWithTag(logTag, "isNew = " + isNew);
        ApiClient.getInstance().requestBroadcaster(isNew, new BroadcasterInfoCallback(this, isNew));
    }

    public void fetchUserInfo() {
        if (MyApplication.getUserInfo() == null) {
            return;
        }
        // Only users whose auth equals USER_IS_SHOW go on. The reply is only logged.
        if (MyApplication.getUserInfo().getAuth() != Broadcaster.USER_IS_SHOW) {
            return;
        }
        ApiClient.getInstance().requestAnchorInfo(new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> map) {
                LogUtils.logWithTag(logTag, "失败" + map.toString());
            }

            @Override
            public void onSuccess(String s) {
                LogUtils.logWithTag(logTag, "user=" + s);
            }
        });
    }


    //判断今天是否有执行过
    public boolean isDailyRunDue() {
        long sendTime = PrefsManager.getInstance().getLong("sp_is_run_ai_b");
        long now = getTodayDateKey();
        LogUtils.log("sendTime====>" + sendTime + "now====>" + now);
        // True only when today's key is larger than the stored one. launchVideoCall stores the key
        // for type 1 calls, so after such a call this stays false until the date changes.
        return (now - sendTime) > 0;
    }

    //判断是否要执行自动接听
    public void handleIncomingCall() {
        if (MyApplication.getUserInfo() == null) {
            LogUtils.logWithTag(logTag, "获取不到个人信息");
            return;
        }
        if ((MyApplication.getUserInfo().getAuth() == Broadcaster.USER_IS_SHOW) || MyApplication.getUserInfo().isDND()) {
            LogUtils.logWithTag(logTag, "主播or 开了免打扰");
            return;
        }


        // The counter rises before the call-screen checks below. So an attempt dropped because a
        // call screen is showing still uses up one of the three slots.
        callCount++;
        LogUtils.logWithTag(logTag, "count=" + callCount);
        if (callCount == 0 || callCount > 3) {
            LogUtils.logWithTag(logTag, "次数拦截");
            return;
        }

        if (RemoteVideoCallActy.isForeground || VideoChatAnchorActivity.isForeground || CallingChatActivity.isResumed) {
            LogUtils.logWithTag(logTag, "已经在接听 or 视频通话");
            return;
        }


        if (ChatRoomActivity.isActive) {
            if (context == null) {
                return;
            }
            // The call waits until the dialog's callback fires. NEW_TASK is needed because context
            // is any Context, and starting an activity from a context that is not an activity
            // requires that flag.
            Intent intent = new Intent(context, RoomDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("type", "1");
            context.startActivity(intent);

            RoomDialogActivity.CallbackHolder.setCallback(new RoomDialogActivity.CallbackHolder.Callback() {
                @Override
                public void callback() {
                    startAutoCall();
                }
            });
            return;
        }

        startAutoCall();

    }


    private class BroadcasterInfoCallback extends HttpCallback {

        final ConnectionMonitor monitor;
        final int type;

        private BroadcasterInfoCallback(ConnectionMonitor monitor, int type) {
            this.monitor = monitor;
            this.type = type;
        }

        @Override
        public void onFailure(Map<String, ?> map) {
            LogUtils.logWithTag(monitor.logTag, "失败" + map.toString());
        }

        @Override
        public void onSuccess(String s) {
            super.onSuccess(s);
            LogUtils.logWithTag(monitor.logTag, "user=" + s);
            BroadcasterInfoResult info = JsonUtils.fromJson(s, BroadcasterInfoResult.class);
            if (info == null || info.getData() == null) {
                return;
            }
            // Reads the login user again when the reply arrives, so it must still be set then.
            // Type 1 users always get a channel; others get one only if their deposit covers the
            // charge. For example, deposit 0 against charge 20 skips the channel and the invite
            // and launches with channel "0", while charge 0 passes the check.
            if (type == 1 || MyApplication.getUserInfo().getDeposit() >= info.getData().getCharge()) {
                ApiClient.getInstance().videoCall(info.getData().getUid(), new ChannelInfoCallback(this, info));
            } else {
                monitor.launchVideoCall(type, null, info.getData());
            }
        }

        class ChannelInfoCallback extends HttpCallback {

            final BroadcasterInfoCallback broadcasterCallback;
            final BroadcasterInfoResult broadcasterInfo;

            ChannelInfoCallback(BroadcasterInfoCallback broadcasterCallback, BroadcasterInfoResult broadcasterInfo) {
                this.broadcasterCallback = broadcasterCallback;
                this.broadcasterInfo = broadcasterInfo;
            }

            @Override
            public void onSuccess(String s) {
                LogUtils.logWithTag(broadcasterCallback.monitor.logTag, "Channel=" + s);
                ChannelResult result = JsonUtils.fromJson(s, ChannelResult.class);
                if (result == null) {
                    return;
                }
                // Only result 0 goes on. The channel id is saved under "channel" and sent, with
                // the user serialized to JSON, as an RTM call invite to the broadcaster's uid. Any
                // other result, or a failed invite, ends the flow without opening a screen.
                if (result.getResult() == 0) {
                    String channelId = result.getData().getChannel();
                    PrefsManager.getInstance().putString("channel", channelId);
                    AgoraLoginManager.getInstance().sendCallInvite(channelId, broadcasterInfo.getData().getUid(), JsonUtils.toJson(MyApplication.getUserInfo()), new ChannelJoinResultCallback(this, channelId));
                }
            }

            class ChannelJoinResultCallback implements ResultCallback<Void> {

                final ChannelInfoCallback infoCallback;
                final String channel;

                ChannelJoinResultCallback(ChannelInfoCallback infoCallback, String channel) {
                    this.infoCallback = infoCallback;
                    this.channel = channel;
                }

                @Override
                public void onSuccess(Void responseInfo) {
                    // Reaches back through the enclosing callbacks for the monitor, the deposit
                    // type and the broadcaster picked in the first step.
                    infoCallback.broadcasterCallback.monitor.launchVideoCall(infoCallback.broadcasterCallback.type, channel, infoCallback.broadcasterInfo.getData());
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                }
            }
        }
    }

    final void launchVideoCall(int type, String channelId, Broadcaster broadInfo) {
        LogUtils.logWithTag(logTag, "channelid=" + channelId);
        if (context == null || broadInfo == null) {
            return;
        }

        if (type == 1) {
            // Marks today as done only for type 1 calls. This turns isDailyRunDue false until the
            // date changes.
            PrefsManager.getInstance().putLong("sp_is_run_ai_b", getTodayDateKey());
        }

        Intent intent = new Intent(context, RemoteVideoCallActy.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With no channel id, the "channel" extra is set to "0" rather than left out. The call
        // screen also receives "aib", accountId and the serialized broadcaster under
        // "Object_data".
        if (channelId != null) {
            intent.putExtra("channel", channelId);
        } else {
            intent.putExtra("channel", "0");
        }

        intent.putExtra("aib", "aib");
        intent.putExtra("accountId", broadInfo.getUid());
        Bundle bundle = new Bundle();
        bundle.putSerializable("Object_data", broadInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
        LogUtils.logWithTag(logTag, "成功=" + channelId);


    }


    private String formatDate(String pattern, Long milliseconds) {
        // Locale.US keeps the output digits ASCII, so Long.parseLong in getTodayDateKey can read
        // them.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(milliseconds));
    }
}
