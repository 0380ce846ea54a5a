/*
 * Carries one line of content with the sender's user info. encode writes it as UTF-8 JSON, and the
 * byte[] constructor reads the same keys, content and user, back, so both sides must agree on
 * them.
 */
package com.weltatra.yizhiliao.rongcloud.ui.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Tells the other side of a video call that a game (the turntable) was played, so its animation
 * runs there too. Not saved. JSON {content, user}.
 */
@MessageTag(value = "App:GameMsg", flag = MessageTag.NONE)
public class GameMessage extends MessageContent {

    private String content;

    public GameMessage(String content) {
        this.content = content;
    }

    /**
     * Malformed bytes are only logged, leaving content null and no user info set.
     */
    public GameMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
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
            // A null content is left out by put and comes back null on decode.
            json.put("content", content);
            json.put("user", getJSONUserInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }
}
