package io.agora.rtm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Agora RTM 1.x's RtmClient, working in-process: every client created here logs in
 * to one static directory keyed by user id, and peer messages and call invitations go from client
 * to client through it. A test plays the peer with a second client. Tokens are not checked (an
 * Agora project without an app certificate accepts any). A second login of the same user id
 * aborts the first one's session. Callbacks arrive on the main looper.
 */
public class RtmClient {

    public static final int CONNECTION_STATE_ABORTED = 5;
    public static final int CONNECTION_CHANGE_REASON_REMOTE_LOGIN = 8;

    public static final int LOGIN_ERR_INVALID_ARGUMENT = 3;
    public static final int LOGIN_ERR_ALREADY_LOGIN = 8;
    static final int ERR_NOT_LOGGED_IN = 102;
    static final int ERR_PEER_OFFLINE = 201;
    static final int ERR_INVITATION_NOT_PENDING = 202;

    /**
     * Only clients created in this process can reach one another through this map, whereas the
     * real SDK routes through Agora's servers to peers on other devices.
     */
    private static final Map<String, RtmClient> ONLINE = new HashMap<>();

    private final RtmClientListener listener;
    private final RtmCallManager callManager = new RtmCallManager(this);
    String userId;

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, RtmClientListener listener) {
        return new RtmClient(listener);
    }

    public void login(String token, String userId, ResultCallback<Void> callback) {
        RtmClient replaced;
        synchronized (ONLINE) {
            if (userId == null || userId.isEmpty()) {
                fail(callback, LOGIN_ERR_INVALID_ARGUMENT, "empty user id");
                return;
            }
            if (this.userId != null) {
                fail(callback, LOGIN_ERR_ALREADY_LOGIN, "already logged in as " + this.userId);
                return;
            }
            replaced = ONLINE.put(userId, this);
            this.userId = userId;
            if (replaced != null) {
                replaced.userId = null;
            }
        }
        if (replaced != null && replaced.listener != null) {
            post(() -> replaced.listener.onConnectionStateChanged(CONNECTION_STATE_ABORTED, CONNECTION_CHANGE_REASON_REMOTE_LOGIN));
        }
        // Only the callback hears of a successful login. Unlike the real SDK, the listener gets no
        // connecting or connected state change here, and the one state change ever reported is the
        // replaced client's abort.
        post(() -> callback.onSuccess(null));
    }

    public void logout(ResultCallback<Void> callback) {
        synchronized (ONLINE) {
            if (userId != null && ONLINE.get(userId) == this) {
                ONLINE.remove(userId);
            }
            userId = null;
        }
        if (callback != null) {
            post(() -> callback.onSuccess(null));
        }
    }

    public RtmMessage createMessage(String text) {
        return new RtmMessage(text);
    }

    /** Delivers the message to the peer if it is logged in; an offline peer is a failure. */
    public void sendMessageToPeer(String peerId, RtmMessage message, ResultCallback<Void> callback) {
        final RtmClient peer;
        final String from;
        synchronized (ONLINE) {
            from = userId;
            peer = from == null ? null : ONLINE.get(peerId);
        }
        if (from == null) {
            fail(callback, ERR_NOT_LOGGED_IN, "not logged in");
        } else if (peer == null) {
            fail(callback, ERR_PEER_OFFLINE, peerId + " is offline");
        } else {
            if (peer.listener != null) {
                post(() -> peer.listener.onMessageReceived(new RtmMessage(message.getText()), from));
            }
            if (callback != null) {
                post(() -> callback.onSuccess(null));
            }
        }
    }

    public RtmCallManager getRtmCallManager() {
        return callManager;
    }

    static RtmClient online(String userId) {
        synchronized (ONLINE) {
            return ONLINE.get(userId);
        }
    }

    static void fail(ResultCallback<?> callback, int code, String why) {
        if (callback != null) {
            post(() -> callback.onFailure(new ErrorInfo(code, why)));
        }
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
