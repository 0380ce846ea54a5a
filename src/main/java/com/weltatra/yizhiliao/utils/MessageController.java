/*
 * Builds ChatRecord rows from incoming message data or from outgoing MessageBase objects, and
 * hands outgoing content to RongChatManager. Every stored record goes through newRecord, which
 * fixes send and read state from the direction. Most extras are ExtraEntity JSON wrapping a type
 * and an optional payload string. Outgoing flows call createMessageBase, then createChatRecord,
 * then send; resends rebuild the content from text or the stored record and reuse the millis.
 */
package com.weltatra.yizhiliao.utils;

import android.net.Uri;

import com.weltatra.yizhiliao.chat.RongChatManager;
import com.weltatra.yizhiliao.data.local.ChatDatabase;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.ExtraEntity;
import com.weltatra.yizhiliao.entity.MediaEntity;
import com.weltatra.yizhiliao.entity.MessageBase;
import com.weltatra.yizhiliao.rongcloud.ui.message.GameMessage;
import com.weltatra.yizhiliao.rongcloud.ui.message.TipsMessage;
import com.weltatra.yizhiliao.rongcloud.ui.message.VideoMessage;

import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Private chat messages: the save* methods store a received message in ChatDatabase (null when it
 * is already stored), the send* methods store an outgoing one (send state 2, "sending") and send it
 * through RongChatManager.sendPrivateMessage, whose callbacks then mark it sent or failed. An
 * outgoing message's id is "<own uid>_<millis>", and the millis travel in the message (text and image
 * extra, video and tips sendTime) so the callbacks find the record again.
 */
public class MessageController {

    // ---- received

    public static ChatRecord saveText(String text, String key, String uid) {
        // The key is the id the record is stored under, and its time is the arrival time, not the
        // sender's; null when saveRecord reports false.
        return saveReceived(uid, key, ChatRecord.TYPE_TEXT, text, null, System.currentTimeMillis());
    }

    public static ChatRecord saveImage(String url, String key, String uid) {
        // Image records keep the URL as the message text.
        return saveReceived(uid, key, ChatRecord.TYPE_IMAGE, url, null, System.currentTimeMillis());
    }

    public static ChatRecord saveVideo(VideoMessage video, String key, String uid) {
        Map<String, Object> media = new LinkedHashMap<>();
        // Copies the video fields into an ordered map whose JSON becomes the payload; a locked
        // value of 1 becomes true and anything else becomes false.
        media.put("uid", video.getVideoId());
        media.put("url", video.getLink());
        media.put("cover", video.getCoverImage());
        media.put("type", "video");
        media.put("locked", video.getLocked() == 1);
        media.put("diamonds", video.getLockedDiamonds());
        return saveReceived(uid, key, ChatRecord.TYPE_VIDEO, video.getLink(), JsonUtils.toJson(media),
                System.currentTimeMillis());
    }

    public static ChatRecord saveTips(String key, String uid, String text) {
        return saveReceived(uid, key, ChatRecord.TYPE_TIPS, text, null, System.currentTimeMillis());
    }

    /**
     * The record's message is the duration, its extra payload the call status.
     */
    public static ChatRecord saveCall(String key, String uid, String duration, int callStatus) {
        return saveReceived(uid, key, ChatRecord.TYPE_CALL, duration, String.valueOf(callStatus),
                System.currentTimeMillis());
    }

    /**
     * A received gift: its text, with the gift image as the extra payload.
     */
    public static MessageBase buildGiftBase(String text, String imageUrl, String key) {
        // Only builds the object; nothing is stored here.
        MessageBase base = new MessageBase(key, text, System.currentTimeMillis());
        base.setMessageType(ChatRecord.TYPE_GIFT);
        base.setExtra(JsonUtils.toJson(new ExtraEntity(ChatRecord.TYPE_GIFT, imageUrl)));
        return base;
    }

    /**
     * A greeting the server sent on a broadcaster's behalf, stored as a received text tagged
     * "tag_chat_robot".
     */
    public static void insertRobotMessage(String text, String senderId, String createdAt) {
        long time;
        try {
            // A non-numeric or null createdAt falls back to now for the time, while the id still
            // uses the raw createdAt text.
            time = Long.parseLong(createdAt);
        } catch (NumberFormatException e) {
            time = System.currentTimeMillis();
        }
        ChatRecord record = newRecord(senderId, senderId + "_" + createdAt, ChatRecord.TYPE_TEXT, text, 0, time);
        // Unlike other records, the extra is this plain tag rather than ExtraEntity JSON; the
        // saveRecord result is ignored.
        record.setExtra("tag_chat_robot");
        ChatDatabase.getInstance().saveRecord(record);
    }

    // ---- outgoing

    /**
     * A new message of the given type; its id is unique among the stored records.
     */
    public static MessageBase createMessageBase(int type, String content) {
        String me = PrefsManager.getInstance().getUserId();
        long time = System.currentTimeMillis();
        // Bumps the millis until the id is free. E.g. with two messages in millisecond 1700, the
        // second finds "<uid>_1700" taken and becomes "<uid>_1701". The bumped value is also the
        // message time.
        while (ChatDatabase.getInstance().findRecord(me + "_" + time) != null) {
            time++;
        }
        MessageBase base = new MessageBase(me + "_" + time, content, time);
        base.setMessageType(type);
        // The default extra has no payload; sendVideoMessage replaces it with one that carries the
        // media.
        base.setExtra(JsonUtils.toJson(new ExtraEntity(type, null)));
        return base;
    }

    /**
     * Stores the message as a record of the conversation with uid; direction 1 (sent) starts it in
     * send state 2 and read, direction 0 (received) unread. Null when the id is already stored.
     */
    public static ChatRecord createChatRecord(String uid, MessageBase base, int direction) {
        ChatRecord record = newRecord(uid, base.getMessageID(), base.getMessageType(), base.getContent(), direction,
                base.getTime());
        record.setExtra(base.getExtra());
        // The record copies the MessageBase unchanged, so its id, type, content, extra and time
        // match what send carries.
        return ChatDatabase.getInstance().saveRecord(record) ? record : null;
    }

    public static ChatRecord sendTextMessage(String uid, String text) {
        ChatRecord record = createChatRecord(uid, createMessageBase(ChatRecord.TYPE_TEXT, text), 1);
        // The record is saved before sending starts, so it is already in the database, in state 2,
        // whatever send does next.
        send(uid, textMessage(text, timeOf(record.getMessageID())));
        return record;
    }

    public static void sendTipMessage(String uid, String text) {
        ChatRecord record = createChatRecord(uid, createMessageBase(ChatRecord.TYPE_TIPS, text), 1);
        send(uid, tipsMessage(text, timeOf(record.getMessageID())));
    }

    public static ChatRecord sendVideoMessage(String uid, MediaEntity media) {
        MessageBase base = createMessageBase(ChatRecord.TYPE_VIDEO, media.getUrl());
        // The media JSON goes inside ExtraEntity as the payload; resendMessage reads it back in
        // that nested form to rebuild the video.
        base.setExtra(JsonUtils.toJson(new ExtraEntity(ChatRecord.TYPE_VIDEO, JsonUtils.toJson(media))));
        ChatRecord record = createChatRecord(uid, base, 1);
        send(uid, videoMessage(media, timeOf(record.getMessageID())));
        return record;
    }

    /**
     * Sends an image whose record createChatRecord made before the upload: localPath is the upload's
     * file, named "<message id>_<suffix>"; the record now gets the uploaded address.
     */
    public static void sendImageMessage(String uid, String localPath, String remoteUrl, String fallbackText) {
        // Takes the text between the last '/' and the last '_'. E.g. ".../u1_1700_abc.jpg" gives
        // "u1_1700", and timeOf then gives 1700. The suffix must hold no '_', or the id comes out
        // cut short.
        String messageID = localPath.substring(localPath.lastIndexOf('/') + 1, localPath.lastIndexOf('_'));
        ChatRecord record = ChatDatabase.getInstance().findRecord(messageID);
        // The record gets the remote address only when it is found, but the message is sent either
        // way.
        if (record != null) {
            record.setMessage(remoteUrl);
            ChatDatabase.getInstance().updateRecord(record);
        }
        resendImageMessage(uid, fallbackText, remoteUrl, Long.parseLong(timeOf(messageID)));
    }

    /**
     * Sends again the image message whose id ends in msgTime.
     */
    public static void resendImageMessage(String uid, String fallbackText, String url, long msgTime) {
        // Both the media Uri and the thumbnail Uri are the remote address; the extra carries
        // msgTime as text.
        ImageMessage image = ImageMessage.obtain(Uri.parse(url), Uri.parse(url));
        image.setExtra(String.valueOf(msgTime));
        send(uid, image);
    }

    /**
     * Sends again the text, tips or video message whose id ends in msgTime.
     */
    public static void resendMessage(String uid, int chatType, String message, long msgTime) {
        String time = String.valueOf(msgTime);
        // Every type other than tips and video is resent as text.
        if (chatType == ChatRecord.TYPE_TIPS) {
            send(uid, tipsMessage(message, time));
        } else if (chatType == ChatRecord.TYPE_VIDEO) {
            // The video is rebuilt from the sender's own stored record; a missing record or an
            // unreadable extra sends nothing.
            ChatRecord record = ChatDatabase.getInstance().findRecord(PrefsManager.getInstance().getUserId() + "_" + time);
            ExtraEntity extra = record == null ? null : JsonUtils.fromJson(record.getExtra(), ExtraEntity.class);
            MediaEntity media = extra == null ? null : JsonUtils.fromJson(extra.getExtra(), MediaEntity.class);
            if (media != null) {
                send(uid, videoMessage(media, time));
            }
        } else {
            send(uid, textMessage(message, time));
        }
    }

    /**
     * Tells the peer of a video call that the turntable game ended; not stored.
     */
    public static void sendTurntableMessage(String uid, String content) {
        send(uid, new GameMessage(content));
    }

    // ---- helpers

    private static ChatRecord saveReceived(String uid, String key, int type, String message, String payload, long time) {
        ChatRecord record = newRecord(uid, key, type, message, 0, time);
        // Wraps the payload in ExtraEntity JSON with the type, so every received record's extra
        // has the same shape.
        record.setExtra(JsonUtils.toJson(new ExtraEntity(type, payload)));
        return ChatDatabase.getInstance().saveRecord(record) ? record : null;
    }

    private static ChatRecord newRecord(String uid, String messageID, int type, String message, int direction, long time) {
        ChatRecord record = new ChatRecord();
        record.setUid(uid);
        record.setMessageID(messageID);
        record.setChatType(type);
        record.setMessage(message);
        record.setDirection(direction);
        // Direction 1 gives send state 2 and read state 1; any other direction gives 0 for both,
        // which saveReceived and insertRobotMessage rely on by passing 0.
        record.setSendState(direction == 1 ? 2 : 0);
        record.setReadState(direction == 1 ? 1 : 0);
        record.setTime(time);
        return record;
    }

    private static String timeOf(String messageID) {
        // Takes everything after the last '_', so underscores inside the uid still leave the right
        // millis, e.g. "a_b_1700" gives "1700".
        return messageID.substring(messageID.lastIndexOf('_') + 1);
    }

    private static TextMessage textMessage(String text, String time) {
        TextMessage message = TextMessage.obtain(text);
        message.setExtra(time);
        return message;
    }

    private static TipsMessage tipsMessage(String text, String time) {
        return new TipsMessage(text, time);
    }

    private static VideoMessage videoMessage(MediaEntity media, String time) {
        VideoMessage video = new VideoMessage();
        // The URL fills both content and link, and the locked flag becomes 1 or 0.
        video.setContent(media.getUrl());
        video.setLink(media.getUrl());
        video.setCoverImage(media.getCover());
        video.setVideoId(media.getUid());
        video.setLocked(media.isLocked() ? 1 : 0);
        video.setLockedDiamonds(media.getDiamonds());
        video.setSendTime(time);
        return video;
    }

    private static void send(String uid, MessageContent content) {
        // Attaches the user's own UserInfo only when RongChatManager has one; otherwise the
        // content goes out without it.
        UserInfo me = RongChatManager.getCurrentUser();
        if (me != null) {
            content.setUserInfo(me);
        }
        RongChatManager.sendPrivateMessage(uid, content);
    }
}
