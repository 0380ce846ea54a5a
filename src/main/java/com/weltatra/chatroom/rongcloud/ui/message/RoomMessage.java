/*
 * A custom IM room event carrying a type, its text, a target user id, a seat index and the
 * sender's user info as UTF-8 JSON. The sending side builds it with one of the field constructors
 * and encode; the receiving side builds it from bytes, and both sides must use the same keys.
 * Views switch on the type string.
 */
package com.weltatra.chatroom.rongcloud.ui.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * A voice-room event: type (INTO_ROOM, OUT_ROOM, CARE_ROOM, UP_MIC, DOWN_MIC, MY_DOWN_MIC, GAG_ON,
 * GAG_OFF, play_music, stop_music), the text shown for it, the user it is aimed at (toId) and the
 * seat (upMicIndex). JSON {type, content, toId, upMicIndex, user}.
 */
@MessageTag(value = "App:RoomMsg", flag = MessageTag.NONE)
public class RoomMessage extends MessageContent {

    private String type;
    private String content;
    private int toId;
    private int upMicIndex;

    public RoomMessage(String type, String content) {
        // With no target or seat given, both are 0.
        this(type, content, 0, 0);
    }

    public RoomMessage(String type, String content, int toId) {
        this(type, content, toId, 0);
    }

    public RoomMessage(String type, String content, int toId, int upMicIndex) {
        this.type = type;
        this.content = content;
        this.toId = toId;
        this.upMicIndex = upMicIndex;
    }

    /**
     * Missing numbers decode as 0 through optInt, missing strings as null; broken bytes are only
     * printed and leave every field at its default.
     */
    public RoomMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            type = json.optString("type", null);
            content = json.optString("content", null);
            toId = json.optInt("toId");
            upMicIndex = json.optInt("upMicIndex");
            setUserInfo(parseJsonToUserInfo(json.optJSONObject("user")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // A null type or content is dropped from the JSON, since putting null removes the key.
            json.put("type", type);
            json.put("content", content);
            json.put("toId", toId);
            json.put("upMicIndex", upMicIndex);
            json.put("user", getJSONUserInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getToId() {
        return toId;
    }

    public void setToId(int toId) {
        this.toId = toId;
    }

    public int getUpMicIndex() {
        return upMicIndex;
    }
}
