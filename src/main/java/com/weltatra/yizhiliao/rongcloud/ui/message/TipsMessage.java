/*
 * Sends a reminder line with its send time and the sender's user info. encode writes UTF-8 JSON
 * under content, sendTime and user, and the byte[] constructor reads the same keys back. Unlike
 * GiftMessage, sendTime here comes from the caller, not from the clock.
 */
package com.weltatra.yizhiliao.rongcloud.ui.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A reminder line in a private chat (saved as a tips record). JSON {content, sendTime, user}.
 */
@MessageTag(value = "App:TipsMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class TipsMessage extends MessageContent {

    private String content;
    private String sendTime;

    public TipsMessage(String content, String sendTime) {
        this.content = content;
        this.sendTime = sendTime;
    }

    /**
     * If the bytes are not valid JSON, only a log line results, and both fields stay null with no
     * user info set.
     */
    public TipsMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            content = json.optString("content", null);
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
            // Null values are dropped by put and come back as null.
            json.put("content", content);
            json.put("sendTime", sendTime);
            json.put("user", getJSONUserInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getContent() {
        return content;
    }

    public String getSendTime() {
        return sendTime;
    }
}
