/*
 * Handles video-call signalling through one shared RTM client. The client and its listeners are
 * created once in init, which must run before login or any invite call. Invitation state is held
 * in two places: the one outgoing invitation and a map of incoming ones keyed by caller id. The
 * listeners check callbacks against that state before they reach the screens. The screens plug in
 * and out through setHandler, setOnCallCanceledListener and release, so events for an earlier call
 * find either no target or no matching invitation.
 */
package com.weltatra.yizhiliao.agora;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.activity.video.RemoteVideoCallActy;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.RongYunBean;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.i.notify.RoomEventListener;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.LogUtils;
import com.weltatra.yizhiliao.utils.PrefsManager;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmCallEventListener;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's video-call signalling over Agora RTM. It keeps the user logged in (reporting to the
 * RoomEventListener), sends and answers call invitations, and passes on what the peer does: the
 * calling screen's handler gets 100 when the callee accepts and 101 when the callee refuses or
 * sends a message (the "call-end" notice); the ringing screen's listener hears when the caller
 * cancels. An incoming invitation opens the ringing screen.
 */
public class AgoraLoginManager {

    private static final String TAG = "AgoraLoginManager";
    private static final int CALL_ACCEPTED = 100;
    private static final int CALL_ENDED = 101;
    /**
     * Login failures are reported as 100 + the RTM login error, so 103 is an invalid (empty) user
     * id and 105 an invalid token; MainActivity sends those back to sign-in and retries others.
     */
    private static final int LOGIN_FAILED_BASE = 100;

    /**
     * Created eagerly, so getInstance never returns null. The RTM client is still null until init
     * has run.
     */
    private static final AgoraLoginManager INSTANCE = new AgoraLoginManager();

    /**
     * The application context, so the singleton keeps no screen alive and can start activities
     * from any callback.
     */
    private Context context;
    private RtmClient client;
    private boolean loggedIn;
    /**
     * Together with loggedIn, this stops a second login from starting while one is already in
     * progress or complete.
     */
    private boolean loggingIn;
    private RoomEventListener loginListener;
    private Handler callHandler;
    private OnCallCanceledListener callCanceledListener;
    private LocalInvitation outgoing;
    /**
     * Keyed by caller id, so a second invitation from the same caller replaces the first one.
     */
    private final Map<String, RemoteInvitation> incoming = new HashMap<>();

    public interface OnCallCanceledListener {
        void onCallCanceled(String channelId, String account);
    }

    public static AgoraLoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Can be called repeatedly: the context is refreshed each time, but the client and its
     * listeners are created only once.
     */
    public void init(Context ctx) {
        context = ctx.getApplicationContext();
        if (client != null) {
            return;
        }
        client = RtmClient.createInstance(context, new RtmClientListener() {
            @Override
            public void onConnectionStateChanged(int state, int reason) {
                // Only the aborted state is acted on: the logged-in flag is cleared so that a
                // later login() can run again.
                if (state == RtmClient.CONNECTION_STATE_ABORTED) {
                    loggedIn = false;
                    if (loginListener != null) {
                        loginListener.onForceLogout(reason);
                    }
                }
            }

            @Override
            public void onMessageReceived(RtmMessage message, String peerId) {
                // Only messages from the callee of the current outgoing invitation are forwarded,
                // with their text as the message object. Any other peer's message is dropped.
                if (callHandler != null && outgoing != null && peerId.equals(outgoing.getCalleeId())) {
                    callHandler.obtainMessage(CALL_ENDED, message.getText()).sendToTarget();
                }
            }
        });
        client.getRtmCallManager().setEventListener(new RtmCallEventListener() {
            @Override
            public void onLocalInvitationAccepted(LocalInvitation invitation, String response) {
                // Checking by reference ignores answers to an invitation that has since been
                // replaced or cancelled.
                if (invitation == outgoing && callHandler != null) {
                    callHandler.sendEmptyMessage(CALL_ACCEPTED);
                }
            }

            @Override
            public void onLocalInvitationRefused(LocalInvitation invitation, String response) {
                if (invitation == outgoing && callHandler != null) {
                    callHandler.sendEmptyMessage(CALL_ENDED);
                }
            }

            @Override
            public void onRemoteInvitationReceived(RemoteInvitation invitation) {
                // Stored before the screen opens, so the accept or refuse from that screen can
                // find it.
                incoming.put(invitation.getCallerId(), invitation);
                showIncomingCall(invitation);
            }

            @Override
            public void onRemoteInvitationCanceled(RemoteInvitation invitation) {
                // Removed so that a late accept or refuse from the ringing screen finds nothing
                // and does nothing.
                incoming.remove(invitation.getCallerId());
                if (callCanceledListener != null) {
                    callCanceledListener.onCallCanceled(invitation.getChannelId(), invitation.getCallerId());
                }
            }
        });
    }

    /** Opens the ringing screen for the caller; the invitation's content is the caller's profile. */
    private void showIncomingCall(RemoteInvitation invitation) {
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        Intent intent = new Intent(context, RemoteVideoCallActy.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("channel", invitation.getChannelId());
        intent.putExtra("accountId", invitation.getCallerId());
        Broadcaster caller = JsonUtils.fromJson(invitation.getContent(), Broadcaster.class);
        // Content that does not parse leaves out the profile extra, and the ringing screen still
        // opens.
        if (caller != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("Object_data", caller);
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    public void setLoginListener(RoomEventListener listener) {
        loginListener = listener;
    }

    /** Logs in again with the stored user id and a fresh RTM token from the server. */
    public void login() {
        // When the answer has no usable token, the token saved by an earlier fetch is used. If
        // that token is stale, the failure comes back through onLoginFailed.
        ApiClient.getInstance().getRTMToken(new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                RongYunBean token = JsonUtils.fromJson(result, RongYunBean.class);
                if (token != null && token.getResult() == 0 && token.getData() != null) {
                    PrefsManager.getInstance().putString("RTMtoken", token.getData().getToken());
                }
                login(PrefsManager.getInstance().getUserId(), PrefsManager.getInstance().getString("RTMtoken"));
            }
        });
    }

    public void login(final String userId, String rtmToken) {
        if (client == null) {
            LogUtils.error(TAG, "login before init");
            return;
        }
        // A repeated call is ignored silently; the listener hears nothing back for it.
        if (loggedIn || loggingIn) {
            return;
        }
        loggingIn = true;
        client.login(rtmToken, userId, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                loggingIn = false;
                loggedIn = true;
                if (loginListener != null) {
                    loginListener.onLoginSuccess(userId, null);
                }
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                loggingIn = false;
                LogUtils.error(TAG, "login failed " + errorInfo);
                if (loginListener != null) {
                    // For example, RTM error 3 is reported as 103.
                    loginListener.onLoginFailed(LOGIN_FAILED_BASE + errorInfo.getErrorCode());
                }
            }
        });
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * loggingIn, the call handler and the cancel listener are left untouched; release() is what
     * clears the call targets.
     */
    public void logout() {
        if (client != null) {
            client.logout(null);
        }
        loggedIn = false;
        outgoing = null;
        incoming.clear();
    }

    /**
     * The callback must not be null, because it is called directly when there is no client.
     */
    public void sendCallInvite(String channel, String peerUid, String content, ResultCallback<Void> callback) {
        if (client == null) {
            callback.onFailure(new ErrorInfo(-1, "RTM not initialised"));
            return;
        }
        LocalInvitation invitation = client.getRtmCallManager().createLocalInvitation(peerUid);
        invitation.setChannelId(channel);
        invitation.setContent(content);
        // Recorded before sending, so the accepted and refused events can match it. Any earlier
        // outgoing invitation is simply forgotten, not cancelled.
        outgoing = invitation;
        client.getRtmCallManager().sendLocalInvitation(invitation, callback);
    }

    public void cancelInvite(String channel, String peerUid) {
        // A cancel whose peer or channel does not match the current invitation is ignored. A
        // non-null outgoing also implies the client exists.
        if (outgoing != null && outgoing.getCalleeId().equals(peerUid) && channel.equals(outgoing.getChannelId())) {
            client.getRtmCallManager().cancelLocalInvitation(outgoing, null);
            outgoing = null;
        }
    }

    public void acceptInvite(String channel, String callerUid) {
        RemoteInvitation invitation = takeIncoming(channel, callerUid);
        if (invitation != null) {
            client.getRtmCallManager().acceptRemoteInvitation(invitation, null);
        }
    }

    public void refuseInvite(String channel, String callerUid) {
        RemoteInvitation invitation = takeIncoming(channel, callerUid);
        if (invitation != null) {
            client.getRtmCallManager().refuseRemoteInvitation(invitation, null);
        }
    }

    /**
     * Removes the invitation only when the channel also matches. One on another channel stays in
     * the map and null is returned.
     */
    private RemoteInvitation takeIncoming(String channel, String callerUid) {
        RemoteInvitation invitation = incoming.get(callerUid);
        if (invitation == null || !invitation.getChannelId().equals(channel)) {
            return null;
        }
        return incoming.remove(callerUid);
    }

    /**
     * Sends a text (the app's JSON notice) to the peer. The sender marker ("-1" for an automatic
     * notice) is already inside that JSON, so RTM carries only the text.
     */
    public void sendMessage(String peerUid, String text, String sender) {
        if (client != null) {
            // The message goes with no result callback, so a failed send is not reported.
            client.sendMessageToPeer(peerUid, client.createMessage(text), null);
        }
    }

    /** The calling screen's handler for the callee's answers (100 accepted, 101 ended). */
    public void setHandler(Handler handler) {
        callHandler = handler;
    }

    public void setOnCallCanceledListener(OnCallCanceledListener listener) {
        callCanceledListener = listener;
    }

    /** Forgets the finished call: its handler, cancel listener and outgoing invitation. */
    public void release() {
        callHandler = null;
        callCanceledListener = null;
        outgoing = null;
    }
}
