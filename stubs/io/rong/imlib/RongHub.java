package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the RongCloud IMLib stand-in (there is no such class in the real SDK): the in-process
 * "server" that routes messages between the users connected in this process, keyed by user id.
 * The app's RongIMClient connects here; a test plays another user by connecting that user here
 * with its own listener and sending through send(). Each receiver gets its own copy of the
 * content, rebuilt from encode() by the byte[] constructor of the class registered under the same
 * @MessageTag. Private and system messages to a user who is not connected wait until that user
 * connects; chat-room messages go to the room's current members other than the sender. Deliveries
 * run on the main looper.
 */
public final class RongHub {

    private static final Map<String, Class<? extends MessageContent>> TYPES = new HashMap<>();
    private static final Map<String, RongIMClient.OnReceiveMessageListener> USERS = new HashMap<>();
    private static final Map<String, List<Message>> OFFLINE = new HashMap<>();
    private static final Map<String, Set<String>> ROOMS = new HashMap<>();

    static {
        registerTypes(Arrays.asList(TextMessage.class, ImageMessage.class, RichContentMessage.class,
                InformationNotificationMessage.class));
    }

    private RongHub() {
    }

    static synchronized void registerTypes(List<Class<? extends MessageContent>> types) {
        for (Class<? extends MessageContent> type : types) {
            MessageTag tag = type.getAnnotation(MessageTag.class);
            if (tag == null) {
                throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
            }
            TYPES.put(tag.value(), type);
        }
    }

    /**
     * Connects userId with the listener that receives its messages, then hands it what waited
     * while it was away. A second connection of the same user replaces the first; the app's client
     * is then told it was kicked off.
     */
    public static synchronized void connect(String userId, RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.OnReceiveMessageListener old = USERS.put(userId, listener);
        if (old != null && old != listener) {
            leaveAllRooms(userId);
            RongIMClient.getInstance().kickedOff(old);
        }
        List<Message> waiting = OFFLINE.remove(userId);
        if (waiting != null) {
            for (Message message : waiting) {
                post(listener, message);
            }
        }
    }

    public static synchronized void disconnect(String userId) {
        USERS.remove(userId);
        leaveAllRooms(userId);
    }

    public static synchronized boolean joinRoom(String userId, String roomId) {
        if (roomId == null || !USERS.containsKey(userId)) {
            return false;
        }
        Set<String> members = ROOMS.get(roomId);
        if (members == null) {
            members = new HashSet<>();
            ROOMS.put(roomId, members);
        }
        members.add(userId);
        return true;
    }

    public static synchronized boolean quitRoom(String userId, String roomId) {
        Set<String> members = ROOMS.get(roomId);
        return members != null && members.remove(userId);
    }

    /**
     * Sends content from senderId and returns the sender's copy of the message, or null with
     * nothing sent when the sender is not connected, the type is not registered, or (chat room)
     * the sender is not in the room.
     */
    public static synchronized Message send(String senderId, Conversation.ConversationType type, String targetId,
                                            MessageContent content) {
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        if (!USERS.containsKey(senderId) || tag == null || TYPES.get(tag.value()) == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        if (type == Conversation.ConversationType.CHATROOM) {
            Set<String> members = ROOMS.get(targetId);
            if (members == null || !members.contains(senderId)) {
                return null;
            }
            for (String member : members) {
                if (!member.equals(senderId)) {
                    post(USERS.get(member), new Message(type, targetId, senderId, copy(tag, content), now));
                }
            }
        } else {
            Message received = new Message(type, senderId, senderId, copy(tag, content), now);
            RongIMClient.OnReceiveMessageListener listener = USERS.get(targetId);
            if (listener != null) {
                post(listener, received);
            } else {
                List<Message> waiting = OFFLINE.get(targetId);
                if (waiting == null) {
                    waiting = new ArrayList<>();
                    OFFLINE.put(targetId, waiting);
                }
                // Waiting messages are kept with no limit for as long as the process lives,
                // whereas RongCloud's servers keep offline messages only for a limited time.
                waiting.add(received);
            }
        }
        return new Message(type, targetId, senderId, content, now);
    }

    private static MessageContent copy(MessageTag tag, MessageContent content) {
        try {
            return TYPES.get(tag.value()).getConstructor(byte[].class).newInstance((Object) content.encode());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(tag.value() + " cannot be rebuilt from its bytes", e);
        }
    }

    private static void leaveAllRooms(String userId) {
        for (Set<String> members : ROOMS.values()) {
            members.remove(userId);
        }
    }

    private static void post(final RongIMClient.OnReceiveMessageListener listener, final Message message) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onReceived(message, 0));
    }
}
