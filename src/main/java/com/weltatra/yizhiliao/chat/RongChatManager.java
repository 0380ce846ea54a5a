/*
 * Wraps the RongCloud IM SDK in static state shared by all callers. init registers content types
 * and their view classes and installs messageListener; connect stores the client that logout
 * checks; joinRoom records the room that sendMessage and quitRoom then target. Incoming messages
 * are routed by conversation type: room messages go straight to handlers, while system and private
 * messages are saved through MessageController first. Every notice reaches the registered Handlers
 * as an android.os.Message with a numeric what code. Private sends prepend getLocaleTag, then
 * update the matching ChatRecord's send state and broadcast it. setCurrentUser must run before
 * sendMessage.
 */
package com.weltatra.yizhiliao.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.live.heyoar.R;
import com.weltatra.chatroom.rongcloud.ui.message.GiftMsgView;
import com.weltatra.chatroom.rongcloud.ui.message.InfoMsgView;
import com.weltatra.chatroom.rongcloud.ui.message.MyTextMessage;
import com.weltatra.chatroom.rongcloud.ui.message.RoomDownMessage;
import com.weltatra.chatroom.rongcloud.ui.message.RoomMessage;
import com.weltatra.chatroom.rongcloud.ui.message.RoomMsgView;
import com.weltatra.chatroom.rongcloud.ui.message.TextMsgView;
import com.weltatra.chatroom.rongcloud.ui.widget.EmojiManager;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.data.cache.BroadcasterCache;
import com.weltatra.yizhiliao.data.local.ChatDatabase;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.MessageBase;
import com.weltatra.yizhiliao.entity.SimpleBroadcaster;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.model.SystemMsg;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.rongcloud.ui.message.BaseMsgView;
import com.weltatra.yizhiliao.rongcloud.ui.message.CallStatusMessage;
import com.weltatra.yizhiliao.rongcloud.ui.message.GameMessage;
import com.weltatra.yizhiliao.rongcloud.ui.message.GiftMessage;
import com.weltatra.yizhiliao.rongcloud.ui.message.TipsMessage;
import com.weltatra.yizhiliao.rongcloud.ui.message.VideoMessage;
import com.weltatra.yizhiliao.utils.BlockManager;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.LogUtils;
import com.weltatra.yizhiliao.utils.MessageController;
import com.weltatra.yizhiliao.utils.PrefsManager;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 融云 IM 管理器
 * 负责融云SDK的初始化、连接、房间管理、会话管理等核心功能
 */
public class RongChatManager {

    /**
     * 融云客户端实例
     */
    public static RongIMClient client;

    /**
     * 按服务器地区索引的用户ID前缀
     */
    public static final String[] LOCALE_TAGS = new String[]{"id-id", "id-id", "ar-sa", "us-oa"};

    public static int defaultMode = 1;

    /**
     * Set by init. It is used to send broadcasts and to load the gift string, so init must run
     * before any private message arrives or a private send completes.
     */
    private static Context context; // 全局上下文

    /**
     * Set by joinRoom before the SDK reports the join result, so even a failed join leaves it as
     * the target. It is null until the first joinRoom.
     */
    private static String roomId; // 当前所在的聊天室ID

    /**
     * Attached to every room message as the sender. While it is null, sendMessage logs and sends
     * nothing.
     */
    private static UserInfo currentUser; // 当前登录用户信息

    /**
     * Filled by init through registerMessageView. Each content class keeps one view class, and a
     * later registration for the same class replaces the earlier one.
     */
    private static HashMap<Class<? extends MessageContent>, Class<? extends BaseMsgView>> messageViewMap = new HashMap<>(); // 消息类型与视图映射表

    /**
     * Each dispatch sends a separate android.os.Message to each handler, in the order they were
     * added. addHandler keeps any handler in the list at most once.
     */
    private static ArrayList<Handler> handlers = new ArrayList<>(); // 消息处理器列表

    static {
        new Handler();
    }

    /**
     * 刷新自己的信息
     */
    static void refreshSelfInfo() {
        // The fetch is asynchronous, so the what=6 notice arrives after the HTTP reply, not before
        // this returns.
        fetchSelfInfo();
    }

    /**
     * 去掉用户ID的地区前缀
     */
    private static String stripCountryPrefix(String userId) {
        // Only ids containing '-' count as prefixed, and their first five characters are dropped,
        // the length of each LOCALE_TAGS entry. For example "us-oa42" gives "42". An id of five
        // characters or fewer comes back unchanged.
        if (userId.contains("-")) {
            if (userId.length() > 5) {
                userId = userId.substring(5);
            }
        }
        return userId;
    }

    /**
     * 获取自己的信息
     */
    private static void fetchSelfInfo() {
        // An empty reply is ignored without a log. A reply that fails to parse, has a result other
        // than 0 or has no data is logged. Only a full success stores the user and sends what=6
        // with a null obj to every handler.
        ApiClient.getInstance().getUserInfo(new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    BroadcasterInfoResult selfInfo = JsonUtils.fromJson(result, BroadcasterInfoResult.class);
                    if (selfInfo != null && selfInfo.getResult() == 0 && selfInfo.getData() != null) {
                        MyApplication.setUserInfo(selfInfo.getData());
                        dispatchToHandlers(6, null);
                    } else {
                        LogUtils.error("LiveKit rongcloud", "getSelfInfo  解析失败");
                    }
                }
            }
        });
    }

    /**
     * 获取当前ID前缀
     * 根据服务器地区返回对应的ID前缀
     */
    public static String getLocaleTag() {
        // The stored serverCountry is used directly as the array index, so it must be 0 to 3. For
        // example 2 gives "ar-sa", and any value outside that range throws
        // ArrayIndexOutOfBoundsException.
        int serverCountry = PrefsManager.getInstance().getInt("serverCountry");
        return LOCALE_TAGS[serverCountry];
    }

    /**
     * 通知事件1002
     */
    public static void notifyEvent1002() {
        dispatchWhat(1002);
    }

    /**
     * 注销融云连接
     */
    public static void logout() {
        // The SDK logout is called only after connect has stored a client. Clearing it afterwards
        // makes a second logout do nothing.
        if (client != null) {
            RongIMClient.getInstance().logout();
            client = null;
        }
    }

    /**
     * 初始化
     */
    public static void init(Context appContext, String appKey) {
        // Clearing the client means a logout after re-init skips the SDK logout until connect runs
        // again.
        client = null;
        context = appContext;
        RongIMClient.init(appContext, appKey);
        EmojiManager.init(context);
        // The content classes are registered with the SDK here, before the receive listener is
        // installed at the end of init.
        ArrayList<Class<? extends MessageContent>> list = new ArrayList<>();
        list.add(VideoMessage.class);
        list.add(RoomDownMessage.class);
        list.add(TextMessage.class);
        list.add(GiftMessage.class);
        list.add(ImageMessage.class);
        list.add(RoomMessage.class);
        list.add(TipsMessage.class);
        list.add(GameMessage.class);
        list.add(CallStatusMessage.class);
        list.add(RichContentMessage.class);
        list.add(MyTextMessage.class);
        registerMessageTypes(list);
        // Only these five content classes get a view. getMessageView returns null for the rest,
        // e.g. VideoMessage or ImageMessage.
        registerMessageView(MyTextMessage.class, TextMsgView.class);
        registerMessageView(RoomMessage.class, RoomMsgView.class);
        registerMessageView(TextMessage.class, TextMsgView.class);
        registerMessageView(GiftMessage.class, GiftMsgView.class);
        registerMessageView(InformationNotificationMessage.class, InfoMsgView.class);
        RongIMClient.setOnReceiveMessageListener(messageListener);
    }

    /**
     * 设置当前用户
     */
    public static void setCurrentUser(UserInfo user) {
        currentUser = user;
    }

    /**
     * 注册消息类型
     */
    public static void registerMessageTypes(List<Class<? extends MessageContent>> msgtypes) {
        RongIMClient.registerMessageType(msgtypes);
    }

    /**
     * 注册消息类型对应的视图
     */
    public static void registerMessageView(Class<? extends MessageContent> clazz, Class<? extends BaseMsgView> view) {
        messageViewMap.put(clazz, view);
    }

    /**
     * 获取消息类型对应的视图类型
     */
    public static Class<? extends BaseMsgView> getMessageView(Class<? extends MessageContent> messageContent) {
        // The HashMap lookup matches the exact class only, so a subclass of a mapped class gets
        // null unless it is mapped itself.
        return messageViewMap.get(messageContent);
    }

    /**
     * 连接融云服务
     */
    public static void connect(String token, final RongIMClient.ConnectCallback connectCallback) {
        // logout later checks the returned client. The outcome of the connection is reported
        // through connectCallback.
        client = RongIMClient.connect(token, connectCallback);
    }

    /**
     * 添加处理器
     */
    public static void addHandler(Handler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    /**
     * 分发WHAT消息
     */
    private static void dispatchWhat(int what) {
        Iterator<Handler> iterator = handlers.iterator();
        while (iterator.hasNext()) {
            Handler handler = iterator.next();
            // Each handler gets its own Message because one Message instance cannot be queued on
            // two handlers at once.
            android.os.Message message = android.os.Message.obtain();
            message.what = what;
            handler.sendMessage(message);
        }
    }

    /**
     * 移除处理器
     */
    public static void removeHandler(Handler handler) {
        // Removing a handler that was never added leaves the list unchanged.
        handlers.remove(handler);
    }

    /**
     * 分发消息到所有处理器
     */
    private static void dispatchToHandlers(int what, Object obj) {
        Iterator<Handler> it = handlers.iterator();
        while (it.hasNext()) {
            Handler handler = it.next();
            // obj is passed by reference, so every handler receives the same object, such as the
            // same gift content.
            android.os.Message msg = android.os.Message.obtain();
            msg.what = what;
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }

    /**
     * 加入聊天室
     */
    public static void joinRoom(String id, int defMessageCount, RongIMClient.OperationCallback operationCallback) {
        // roomId is stored before the join result is known. The callback alone reports whether the
        // room was entered.
        roomId = id;
        RongIMClient.getInstance().joinChatRoom(roomId, defMessageCount, operationCallback);
    }

    /**
     * Sends content to the joined chat room as the current user. Once it is sent, handlers get it
     * as what=1, so the sender's own room shows it too. Nothing is sent before a current user is set.
     */
    public static void sendMessage(final MessageContent content) {
        if (currentUser == null) {
            LogUtils.error("LiveKit rongcloud", "room message not sent: no current user");
            return;
        }
        // The sender info travels with the content, so the receivers' listener can cache this user
        // through recordBroadcaster.
        content.setUserInfo(currentUser);
        // Goes to roomId from the last joinRoom. The message goes to a chat room, not a private
        // conversation.
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.CHATROOM, roomId, content, null, null,
                new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                        LogUtils.debug("LiveKit rongcloud", "room message queued " + message);
                    }

                    @Override
                    public void onSuccess(Message message) {
                        // Handlers get what=1 with the same content object only after the SDK
                        // reports success. A failure is only logged and sends no notice.
                        dispatchToHandlers(1, content);
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        LogUtils.error("LiveKit rongcloud", "room message not sent " + errorCode);
                    }
                });
    }

    /**
     * 退出聊天室
     */
    public static void quitRoom(RongIMClient.OperationCallback callback) {
        // roomId is not cleared here, so a later sendMessage still targets the room that was left.
        RongIMClient.getInstance().quitChatRoom(roomId, callback);
    }

    public static UserInfo getCurrentUser() {
        return currentUser;
    }

    /**
     * 记录主播信息
     */
    private static void recordBroadcaster(Message message) {
        // A missing message, content or user info is skipped quietly. Any exception while building
        // the entry, such as a null portrait URI, is caught and nothing is cached.
        if (message != null) {
            if (message.getContent() != null) {
                if (message.getContent().getUserInfo() != null) {
                    try {
                        SimpleBroadcaster broadcaster = new SimpleBroadcaster();
                        broadcaster.setUid(stripCountryPrefix(message.getContent().getUserInfo().getUserId()));
                        broadcaster.setNickname(message.getContent().getUserInfo().getName());
                        broadcaster.setPortrait(message.getContent().getUserInfo().getPortraitUri().toString());
                        BroadcasterCache.getInstance().put(broadcaster);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 构建消息记录唯一标识
     */
    public static String buildRecordKey(final int direction, final Message message) {
        // The key has two parts: a party prefix, then a suffix chosen by content class. Incoming
        // saves and the sendPrivateMessage callbacks look up records with it.
        String str;
        // Direction 0 is incoming: it uses the other party from the stripped target id, then the
        // sender id. When both are absent it uses "0", which has no underscore. Any other
        // direction uses the own user id from PrefsManager.
        if (direction == 0) {
            if (message.getTargetId() != null) {
                str = stripCountryPrefix(message.getTargetId()) + "_";
            } else {
                if (message.getContent().getUserInfo() != null) {
                    str = stripCountryPrefix(message.getContent().getUserInfo().getUserId()) + "_";
                } else {
                    str = "0";
                }
            }
        } else {
            str = PrefsManager.getInstance().getUserId() + "_";
        }
        // The content class must match exactly. For an incoming TextMessage with target "us-oa42",
        // a null extra and sent time 123, the key is "42_123".
        if (message.getContent().getClass() == TextMessage.class) {
            if (((TextMessage) message.getContent()).getExtra() != null) {
                // An extra of exactly 13 characters replaces the sent time. So extra
                // "abcdefghijklm" gives "42_abcdefghijklm", while extra "x" falls back to
                // "42_123".
                if (((TextMessage) message.getContent()).getExtra().length() == 13) {
                    str += ((TextMessage) message.getContent()).getExtra();
                } else {
                    str += message.getSentTime();
                }
            } else {
                str += message.getSentTime();

            }
        } else if (message.getContent().getClass() == GiftMessage.class) {
            str += ((GiftMessage) message.getContent()).getSendTime();

        } else if (message.getContent().getClass() == ImageMessage.class) {
            // The image extra is appended as it is, with no null check. A null extra therefore
            // appends the text "null".
            str += ((ImageMessage) message.getContent()).getExtra();
        } else if (message.getContent().getClass() == VideoMessage.class) {
            str += ((VideoMessage) message.getContent()).getSendTime();
        } else if (message.getContent().getClass() == RichContentMessage.class) {
            if (((RichContentMessage) message.getContent()).getExtra() != null) {
                str += ((RichContentMessage) message.getContent()).getExtra();
            } else {
                str += message.getSentTime();
            }
        } else if (message.getContent().getClass() == TipsMessage.class) {
            if (((TipsMessage) message.getContent()).getSendTime() != null) {
                str += ((TipsMessage) message.getContent()).getSendTime();
            } else {
                str += message.getSentTime();
            }
        } else if (message.getContent().getClass() == CallStatusMessage.class) {
            if (((CallStatusMessage) message.getContent()).getSendTime() != null) {
                str += ((CallStatusMessage) message.getContent()).getSendTime();
            } else {
                str += message.getSentTime();
            }
        } else {
            // Any other class, e.g. GameMessage or MyTextMessage, gets an empty key, and the
            // prefix is dropped too.
            str = "";
        }
        return str;
    }

    /**
     * 通知事件1000
     */
    public static void notifyEvent1000(String str) {
        dispatchWhat(1000);
    }

    /**
     * 发送私聊消息
     * @param uid 目标用户ID
     * @param content 消息内容
     */
    public static void sendPrivateMessage(String uid, MessageContent content) {
        // uid must be a bare id, because the current locale tag is prepended, e.g. "us-oa" +
        // "42".
        String targetId = getLocaleTag() + uid;
        // Both result callbacks look up the locally saved ChatRecord rather than holding a
        // reference to it, using the key described below.
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,
                targetId,
                content,
                null,
                null,
                new IRongCallback.ISendMessageCallback() {
                    @Override
                    public void onAttached(Message message) {
                        LogUtils.debug("LiveKit rongcloud", "rongSendMsg 消息保存成功");
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        LogUtils.error("LiveKit rongcloud", "rongSendMsg 消息发送失败" + errorCode);
                        LogUtils.error("LiveKit rongcloud", "rongSendMsg 消息发送失败" + message.toString());
                        // The key is built with direction 1 from the SDK's message: the own user
                        // id plus the content's time or extra. A record is found only if it was
                        // saved under that same key.
                        ChatRecord record = ChatDatabase.getInstance().findRecord(RongChatManager.buildRecordKey(1, message));
                        if (record != null) {
                            // A record already marked sent (state 0) keeps that state. Any other
                            // record is marked failed (1), and send_message_OUT is broadcast with
                            // state 1.
                            if (record.getSendState() !=0) {
                                record.setSendState(1);
                                ChatDatabase.getInstance().updateRecord(record);
                                Intent intent = new Intent();
                                intent.setAction("send_message_OUT");
                                intent.putExtra("uid", record.getUid());
                                intent.putExtra("msgid", record.getMessageID());
                                intent.putExtra("state", 1);
                                RongChatManager.context.sendBroadcast(intent);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(Message message) {
                        LogUtils.debug("LiveKit rongcloud", "rongSendMsg 消息发送成功" + message.toString());
                        ChatRecord record = ChatDatabase.getInstance().findRecord(RongChatManager.buildRecordKey(1, message));
                        if (record != null) {
                            String extra = record.getExtra();
                            // Records whose extra is "tag_chat_robot" are left unchanged, and no
                            // broadcast is sent for them.
                            if (extra != null && extra.equals("tag_chat_robot")) {
                                return;
                            }
                            // The record is marked sent (0) and read (1). The send_message_OUT
                            // broadcast then carries the uid, the message id and state 0, so
                            // listeners can update that message.
                            record.setSendState(0);
                            record.setReadState(1);
                            ChatDatabase.getInstance().updateRecord(record);
                            Intent intent = new Intent();
                            intent.setAction("send_message_OUT");
                            intent.putExtra("uid", record.getUid());
                            intent.putExtra("msgid", record.getMessageID());
                            intent.putExtra("state", 0);
                            RongChatManager.context.sendBroadcast(intent);
                        }
                    }
                });
    }

    /**
     * 融云消息接收监听器
     * 处理聊天室消息、系统消息、私聊消息等
     */
    private static RongIMClient.OnReceiveMessageListener messageListener = new RongIMClient.OnReceiveMessageListener() {
        // Returns false in every branch. Conversation types other than chat room, system and
        // private are logged and otherwise ignored.
        @Override
        public boolean onReceived(Message message, int left) {
            LogUtils.debug("LiveKit rongcloud", "rongmsg msgtype:" + message.toString());
            if (message.getConversationType() == Conversation.ConversationType.CHATROOM) {
                // Every room message updates the broadcaster cache before it is routed by its
                // exact content class.
                recordBroadcaster(message);
                if (message.getContent().getClass() == GiftMessage.class) {
                    // Whenever the id contains '-', its first five characters are removed in place
                    // on the content. Handlers of what=3 therefore see the bare id.
                    String uid = ((GiftMessage) message.getContent()).getUserInfo().getUserId();
                    if (uid.contains("-")) {
                        uid = uid.substring(5);
                    }
                    ((GiftMessage) message.getContent()).getUserInfo().setUserId(uid);
                    dispatchToHandlers(3, message.getContent());
                } else if (message.getContent().getClass() == RoomMessage.class) {
                    // Same in-place stripping as for gifts, and this content goes out as what=4.
                    String uid = ((RoomMessage) message.getContent()).getUserInfo().getUserId();
                    if (uid.contains("-")) {
                        uid = uid.substring(5);
                    }
                    ((RoomMessage) message.getContent()).getUserInfo().setUserId(uid);
                    dispatchToHandlers(4, message.getContent());
                } else if (message.getContent().getClass() == RoomDownMessage.class) {
                    // RoomDownMessage goes out as the whole Message (what=25) rather than its
                    // content, so handlers also get its target and times.
                    dispatchToHandlers(25, message);
                } else {
                    // Every other room content, text included, goes out as what=0 with the
                    // content.
                    dispatchToHandlers(0, message.getContent());
                }
                return false;
            } else if (message.getConversationType() == Conversation.ConversationType.SYSTEM) {
                // Only TextMessage content is parsed and saved. Every system message, of whatever
                // class, still reaches handlers as what=5 at the end.
                if (message.getContent().getClass() == TextMessage.class) {
                    final TextMessage rm = (TextMessage) message.getContent();
                    LogUtils.debug("LiveKit rongcloud", "rongmsg 融云系统消息" + rm.getContent());
                    // The text is parsed as a SystemMsg JSON. If that yields null, the raw text is
                    // saved under the incoming key instead.
                    SystemMsg systemMsg = JsonUtils.fromJson(rm.getContent(), SystemMsg.class);
                    if (systemMsg != null) {
                        final int contentType = systemMsg.getContentType();
                        // Every content type saves the text under the incoming key for the
                        // stripped target id. Type 10 also refreshes the own info and sends what=9
                        // with the Message. Type 20 sends what=7 with the TextMessage extra, then
                        // refreshes, so the what=6 notice follows later.
                        if (contentType == 10) {
                            MessageController.saveText(systemMsg.getContent(),
                                    buildRecordKey(0, message),
                                    stripCountryPrefix(message.getTargetId()));
                            refreshSelfInfo();
                            dispatchToHandlers(9, message);
                        } else if (contentType == 11) {
                            MessageController.saveText(systemMsg.getContent(),
                                    buildRecordKey(0, message),
                                    stripCountryPrefix(message.getTargetId()));
                        } else if (contentType != 20) {
                            MessageController.saveText(systemMsg.getContent(),
                                    buildRecordKey(0, message),
                                    stripCountryPrefix(message.getTargetId()));
                        } else {
                            MessageController.saveText(systemMsg.getContent(),
                                    buildRecordKey(0, message),
                                    stripCountryPrefix(message.getTargetId()));
                            dispatchToHandlers(7, rm.getExtra());
                            refreshSelfInfo();
                        }
                    } else {
                        MessageController.saveText(rm.getContent(), buildRecordKey(0, message), stripCountryPrefix(message.getTargetId()));
                    }
                }
                // Sent for every system message, whether or not anything was saved.
                dispatchToHandlers(5, message);

                return false;
            } else {
                if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
                    if (message.getTargetId() != null) {
                        // A message from a blocked user is dropped before caching or saving, and
                        // handlers hear nothing of it.
                        if (BlockManager.getInstance().isBlocked(stripCountryPrefix(message.getTargetId()))) {
                            return false;
                        }
                    }
                    // The same broadcaster caching as recordBroadcaster. Its exceptions are caught
                    // so that saving the message still goes ahead.
                    try {
                        if (message.getContent().getUserInfo() != null) {
                            SimpleBroadcaster broadcaster = new SimpleBroadcaster();
                            broadcaster.setUid(stripCountryPrefix(message.getContent().getUserInfo().getUserId()));
                            broadcaster.setNickname(message.getContent().getUserInfo().getName());
                            broadcaster.setPortrait(message.getContent().getUserInfo().getPortraitUri().toString());
                            BroadcasterCache.getInstance().put(broadcaster);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ChatRecord record = null;
                    // record stays null for GameMessage and for classes not listed here, e.g.
                    // RichContentMessage or MyTextMessage, so those produce no what=5.
                    if (message.getContent().getClass() == TextMessage.class) {
                        TextMessage rm2 = (TextMessage) message.getContent();
                        LogUtils.error("LiveKit rongcloud", "rongmsg 融云文本消息" + rm2.getContent());
                        record = MessageController.saveText(rm2.getContent(), buildRecordKey(0, message), stripCountryPrefix(message.getTargetId()));
                    } else if (message.getContent().getClass() == GiftMessage.class) {
                        GiftMessage gm = (GiftMessage) message.getContent();
                        LogUtils.error("LiveKit rongcloud", "rongmsg 融云礼物消息|" + gm.getContent());
                        // The stored gift text comes from the recv_gift_message string filled with
                        // the gift content, and the gift image URL is kept with it.
                        MessageBase mb = MessageController.buildGiftBase(context.getString(R.string.recv_gift_message, gm.getContent()), gm.getImageUrl(), buildRecordKey(0, message));
                        record = MessageController.createChatRecord(stripCountryPrefix(message.getTargetId()), mb, 0);
                        // gift_broadcast with the gift id goes out only when a record was created.
                        if (record != null) {
                            Intent intent = new Intent();
                            intent.putExtra("intend_data", String.valueOf(gm.getGiftId()));
                            intent.setAction("gift_broadcast");
                            context.sendBroadcast(intent);
                        }
                    } else if (message.getContent().getClass() == ImageMessage.class) {
                        record = MessageController.saveImage(((ImageMessage) message.getContent()).getRemoteUri().toString(), buildRecordKey(0, message), stripCountryPrefix(message.getTargetId()));
                    } else if (message.getContent().getClass() == VideoMessage.class) {
                        record = MessageController.saveVideo((VideoMessage) message.getContent(), buildRecordKey(0, message), stripCountryPrefix(message.getTargetId()));
                    } else if (message.getContent().getClass() == TipsMessage.class) {
                        TipsMessage tipsMessage = (TipsMessage) message.getContent();
                        LogUtils.error("LiveKit rongcloud", "提醒消息 TipsMessage" + tipsMessage.getContent());
                        record = MessageController.saveTips(buildRecordKey(0, message), stripCountryPrefix(message.getTargetId()), tipsMessage.getContent());
                    } else if (message.getContent().getClass() == GameMessage.class) {
                        // Game messages are not saved. They go to handlers as what=8 with the
                        // whole Message, and no what=5 follows.
                        dispatchToHandlers(8, message);
                    } else if (message.getContent().getClass() == CallStatusMessage.class) {
                        CallStatusMessage callStatusMessage = (CallStatusMessage) message.getContent();
                        record = MessageController.saveCall(buildRecordKey(0, message), stripCountryPrefix(message.getTargetId()), callStatusMessage.getDuration(), callStatusMessage.getCallStatus());
                    }
                    // what=5 is sent only when something was saved.
                    if (record != null) {
                        dispatchToHandlers(5, message);
                    }
                }
                return false;
            }
        }
    };
}
