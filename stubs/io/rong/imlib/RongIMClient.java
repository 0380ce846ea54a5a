package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

/**
 * Stands in for RongCloud IMLib's RongIMClient: this app's IM connection, run against the
 * in-process RongHub instead of RongCloud's servers.
 *
 * A token names the user it was issued for: it is Base64 of "rong:" + the IM user id (the app's
 * locale tag + its uid, e.g. "id-id42"). connect() accepts only such a token and connects that
 * user. As with the real SDK, init() must come first. Callbacks and received messages arrive on
 * the main looper.
 */
public class RongIMClient {

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final String TOKEN_PREFIX = "rong:";

    private static OnReceiveMessageListener receiveListener;
    private static boolean initialized;

    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.UNCONNECTED;
    private String userId;

    private final OnReceiveMessageListener inbox = (message, left) ->
            receiveListener != null && receiveListener.onReceived(message, left);

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /** There is one in-process hub, so the app key names nothing here; init only has to come first. */
    public static void init(Context context, String appKey) {
        initialized = true;
    }

    public static void registerMessageType(List<Class<? extends MessageContent>> types) {
        RongHub.registerTypes(types);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static RongIMClient connect(String token, final ConnectCallback callback) {
        final String user = userIdOf(token);
        final RongIMClient client = INSTANCE;
        client.status = ConnectionStatusListener.ConnectionStatus.CONNECTING;
        main(() -> {
            if (!initialized) {
                client.status = ConnectionStatusListener.ConnectionStatus.UNCONNECTED;
                callback.onError(ConnectionErrorCode.RC_CONN_NOT_INITIALIZED);
                return;
            }
            if (user == null) {
                client.status = ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT;
                callback.onError(ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
                return;
            }
            if (client.userId != null && !client.userId.equals(user)) {
                RongHub.disconnect(client.userId);
            }
            client.userId = user;
            client.status = ConnectionStatusListener.ConnectionStatus.CONNECTED;
            callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
            callback.onSuccess(user);
            RongHub.connect(user, client.inbox);
        });
        return client;
    }

    private static String userIdOf(String token) {
        try {
            String decoded = new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8);
            return decoded.startsWith(TOKEN_PREFIX) && decoded.length() > TOKEN_PREFIX.length()
                    ? decoded.substring(TOKEN_PREFIX.length()) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void main(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Called by the hub when this client's user connected again elsewhere in the process. */
    void kickedOff(OnReceiveMessageListener listener) {
        if (listener == inbox) {
            // The status changes silently, so the app sees the kick-off only through
            // getCurrentConnectionStatus(); this stub offers no way to register the
            // ConnectionStatusListener that the real SDK notifies.
            status = ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT;
            userId = null;
        }
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public void logout() {
        if (userId != null) {
            RongHub.disconnect(userId);
            userId = null;
        }
        status = ConnectionStatusListener.ConnectionStatus.UNCONNECTED;
    }

    /** Joins a chat room; the in-process hub keeps no history, so defMessageCount fetches nothing. */
    public void joinChatRoom(final String roomId, int defMessageCount, final OperationCallback callback) {
        final boolean connected = userId != null;
        final boolean joined = connected && RongHub.joinRoom(userId, roomId);
        main(() -> {
            if (joined) {
                callback.onSuccess();
            } else {
                callback.onError(connected ? ErrorCode.PARAMETER_ERROR : ErrorCode.NOT_CONNECTED);
            }
        });
    }

    public void quitChatRoom(final String roomId, final OperationCallback callback) {
        final boolean connected = userId != null;
        final boolean left = connected && RongHub.quitRoom(userId, roomId);
        main(() -> {
            if (left) {
                callback.onSuccess();
            } else {
                callback.onError(connected ? ErrorCode.NOT_IN_CHATROOM : ErrorCode.NOT_CONNECTED);
            }
        });
    }

    /**
     * pushContent and pushData are ignored here, so no push notification is ever made for an
     * offline receiver as the real SDK would make one.
     */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, final IRongCallback.ISendMessageCallback callback) {
        final String sender = userId;
        final Message attached = new Message(type, targetId, sender, content, System.currentTimeMillis());
        callback.onAttached(attached);
        final Message sent = sender == null ? null : RongHub.send(sender, type, targetId, content);
        main(() -> {
            if (sent != null) {
                callback.onSuccess(sent);
            } else if (sender == null) {
                callback.onError(attached, ErrorCode.NOT_CONNECTED);
            } else if (type == Conversation.ConversationType.CHATROOM) {
                callback.onError(attached, ErrorCode.NOT_IN_CHATROOM);
            } else {
                callback.onError(attached, ErrorCode.PARAMETER_ERROR);
            }
        });
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, CONNECTING, UNCONNECTED, NETWORK_UNAVAILABLE, TIMEOUT, SUSPEND, TOKEN_INCORRECT,
            KICKED_OFFLINE_BY_OTHER_CLIENT, CONN_USER_BLOCKED
        }
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS
    }

    public enum ConnectionErrorCode {
        RC_CONN_NOT_INITIALIZED(-1),
        RC_CONN_TOKEN_INCORRECT(31004);

        private final int value;

        ConnectionErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum ErrorCode {
        NOT_CONNECTED, NOT_IN_CHATROOM, PARAMETER_ERROR
    }

    public abstract static class ConnectCallback {
        public abstract void onDatabaseOpened(DatabaseOpenStatus status);

        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }
}
