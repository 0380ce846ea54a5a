/*
 * A custom IM message that carries one line of text and the sender's user info as UTF-8 JSON. The
 * byte constructor decodes what encode writes, so the two key names must stay in step.
 */
package com.weltatra.chatroom.rongcloud.ui.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The app's own plain-text line in a voice room, shown like a text message. JSON {content, user}.
 */
@MessageTag(value = "App:TextMsg", flag = MessageTag.NONE)
public class MyTextMessage extends MessageContent {

    private String content;

    public MyTextMessage(byte[] data) {
        // Broken or non-JSON bytes are only printed, which leaves content null and no user info
        // set.
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            // A missing "content" key gives null, not an empty string.
            content = json.optString("content", null);
            setUserInfo(parseJsonToUserInfo(json.optJSONObject("user")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("content", content);
            json.put("user", getJSONUserInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With org.json, putting a null value removes the key, so a null content is left out of
        // the output instead of written as null.
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getContent() {
        return content;
    }
}
