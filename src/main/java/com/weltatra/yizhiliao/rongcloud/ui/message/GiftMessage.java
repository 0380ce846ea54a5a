/*
 * The sender builds a gift with the five-value constructor, which stamps sendTime from the clock.
 * It then fills content, auth, receiverName and touid through setters before sending. encode
 * writes all ten values plus the sender's user info as UTF-8 JSON, and the byte[] constructor
 * reads them back on the receiving side. The key names in encode and in decode must match one for
 * one, or a field quietly arrives as null or 0.
 */
package com.weltatra.yizhiliao.rongcloud.ui.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A sent gift, in a chat room or a private chat: which gift, how many, to whom, and the line of
 * text shown for it. Travels as JSON.
 */
@MessageTag(value = "App:GiftMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class GiftMessage extends MessageContent {

    private int quantity;
    private int giftId;
    private String imageUrl;
    private String giftName;
    private String diamonds;
    private String content;
    private String auth;
    private String receiverName;
    private int touid;
    private String sendTime;

    public GiftMessage(int quantity, int giftId, String imageUrl, String giftName, String diamonds) {
        this.quantity = quantity;
        this.giftId = giftId;
        this.imageUrl = imageUrl;
        this.giftName = giftName;
        this.diamonds = diamonds;
        // String.valueOf of currentTimeMillis, so the receiver sees the sender's clock in
        // milliseconds as text, not its own time.
        this.sendTime = String.valueOf(System.currentTimeMillis());
    }

    /**
     * If the bytes are not valid JSON, the JSONObject constructor throws before any field is read.
     * Every field then stays null or 0, and the failure is only logged.
     */
    public GiftMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            // optInt turns an absent quantity, giftId or touid, or one that cannot be read as a
            // number, into 0.
            quantity = json.optInt("quantity");
            giftId = json.optInt("giftId");
            imageUrl = json.optString("imageUrl", null);
            giftName = json.optString("giftName", null);
            diamonds = json.optString("diamonds", null);
            content = json.optString("content", null);
            auth = json.optString("auth", null);
            receiverName = json.optString("receiverName", null);
            touid = json.optInt("touid");
            sendTime = json.optString("sendTime", null);
            setUserInfo(parseJsonToUserInfo(json.optJSONObject("user")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // Null text fields are dropped by put, so decoding restores them as null.
            json.put("quantity", quantity);
            json.put("giftId", giftId);
            json.put("imageUrl", imageUrl);
            json.put("giftName", giftName);
            json.put("diamonds", diamonds);
            json.put("content", content);
            json.put("auth", auth);
            json.put("receiverName", receiverName);
            json.put("touid", touid);
            json.put("sendTime", sendTime);
            json.put("user", getJSONUserInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public int getQuantity() {
        return quantity;
    }

    public int getGiftId() {
        return giftId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getContent() {
        return content;
    }

    /**
     * content, auth, receiverName and touid have setters because the five-value constructor leaves
     * them null or 0. They must be set before encode runs to be carried in the payload.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public int getTouid() {
        return touid;
    }

    public void setTouid(int touid) {
        this.touid = touid;
    }

    public String getSendTime() {
        return sendTime;
    }
}
