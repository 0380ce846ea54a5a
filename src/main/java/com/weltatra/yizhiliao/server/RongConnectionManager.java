/*
 * Keeps the RongCloud IM connection up through one shared holder instance. checkConnectionStatus
 * first logs back into Agora RTM if needed. It then maps the IM SDK's current status to a
 * reconnect, a token refresh or a kicked-offline event. connectRongCloud uses the token cached
 * under "RCtoken" and does nothing while isConnected is true. refreshRongToken fetches a new token
 * from the server, stores it and reconnects. isConnected is written both by the SDK callbacks and
 * by the status check.
 */
package com.weltatra.yizhiliao.server;

import android.net.Uri;

import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.agora.AgoraLoginManager;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.chat.RongChatManager;
import com.weltatra.yizhiliao.entity.RongYunBean;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.LogUtils;
import com.weltatra.yizhiliao.utils.PrefsManager;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.Map;

/**
 * 融云连接管理
 */
public class RongConnectionManager {


    /**
     * Set true by a successful connect or a CONNECTED status. Every other status except CONNECTING
     * clears it.
     */
    private boolean isConnected;


    public static class SingletonHolder {
        /**
         * Built when SingletonHolder is first used. getInstance always returns this same object.
         */
        static RongConnectionManager instance = new RongConnectionManager();

        public static RongConnectionManager getInstance() {
            return instance;
        }
    }


    /**
     * 链接融云
     */
    private void connectRongCloud() {
        String token = PrefsManager.getInstance().getString("RCtoken");

        // This guard is why callers clear isConnected before reconnecting; while the flag is true,
        // no connect is attempted.
        if (isConnected) {
            return;
        }
        RongChatManager.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus status) {
            }

            @Override
            public void onSuccess(String userID) {
                //连接成功回调
                isConnected = true;
                // This needs a non-null login user at the moment the connection succeeds. A null
                // portrait is taken as an empty one, as refreshRongToken sends it.
                String portrait = MyApplication.getUserInfo().getPortrait();
                UserInfo userInfo = new UserInfo(userID, MyApplication.getUserInfo().getNickname(), Uri.parse(portrait != null ? portrait : ""));
                LogUtils.logWithTag("rongconnect", "connect onSuccess");
                RongChatManager.setCurrentUser(userInfo);
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode errorCode) {
                LogUtils.log("当前状态" + errorCode.getValue());
                // Only a bad token triggers refreshRongToken, which connects again once a new
                // token is stored. Other errors just leave the flag false until the next status
                // check.
                if (errorCode == RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT) {
                    refreshRongToken();
                }
                isConnected = false;
            }
        });
    }


    /**
     * 主动查看融云连接状态，重新连接
     */
    public void checkConnectionStatus() {

        // Agora 如果没有连接，重连
        if (!AgoraLoginManager.getInstance().isLoggedIn()) {
            LogUtils.log("AgoraOnlySignal---查看声网连接状态 不在线");
            AgoraLoginManager.getInstance().login();
        }

        //查看融云状态，重连
        LogUtils.log("rong---查看融云连接状态" + RongIMClient.getInstance().getCurrentConnectionStatus());
        switch (RongIMClient.getInstance().getCurrentConnectionStatus()) {
            case CONNECTED:

                isConnected = true;

                // Connected but with no current user set. The flag is cleared first because
                // connectRongCloud would return at once while it is true.
                if (RongChatManager.getCurrentUser() == null) {
                    isConnected = false;
                    connectRongCloud();
                }

                break;

            // Java matches cases by value, so this default still catches only the statuses not
            // listed below; those just clear the flag.
            default:
                isConnected = false;
                break;

            case NETWORK_UNAVAILABLE:
            case UNCONNECTED:
            case TIMEOUT:
            case SUSPEND:
                isConnected = false;
                connectRongCloud();
                break;


            case TOKEN_INCORRECT:
                isConnected = false;
                if (MyApplication.getUserInfo() != null) {
                    refreshRongToken();
                }
                break;

            case KICKED_OFFLINE_BY_OTHER_CLIENT:
            case CONN_USER_BLOCKED:
                isConnected = false;
                RongChatManager.notifyEvent1002();
                break;

            // While a connect is in progress, the flag keeps its value and no second connect is
            // started.
            case CONNECTING:
                //正在连接中
                break;
        }
    }


    /**
     * 重新获取融云token并重连
     */
    public void refreshRongToken() {
        if (MyApplication.getUserInfo() == null) {
            return;
        }
        // A null nickname or portrait is sent as an empty string.
        String nickName = MyApplication.getUserInfo().getNickname() != null ? MyApplication.getUserInfo().getNickname() : "";
        String headImg = MyApplication.getUserInfo().getPortrait() != null ? MyApplication.getUserInfo().getPortrait() : "";
        ApiClient.getInstance().requestRongToken(nickName, headImg, new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> map) {
                LogUtils.log(" getRongyunToken onFailure ===》");
            }

            @Override
            public void onSuccess(String s) {
                // 响应中含有 token，不写入日志
                LogUtils.log(" getRongyunToken onSuccess ===》");
                RongYunBean tokenResult = JsonUtils.fromJson(s, RongYunBean.class);
                // Anything other than result 0 with data leaves the stored token as it was and
                // does not reconnect.
                if (tokenResult == null || tokenResult.getResult() != 0 || tokenResult.getData() == null) {
                    return;
                }
                PrefsManager.getInstance().putString("RCtoken", tokenResult.getData().getToken());
                connectRongCloud();
            }
        });

    }


}
