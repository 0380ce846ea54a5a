/*
 * Carries a call outcome between clients as RongCloud message content. The three-value constructor
 * builds it for sending, encode turns it into UTF-8 JSON, and the byte[] constructor rebuilds it
 * from received bytes. The message's user info travels under the key user, so sender details
 * survive the round trip.
 */
package com.weltatra.yizhiliao.rongcloud.ui.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The outcome of a video call, saved as a call record in the private chat: its length as shown
 * (e.g. "01:23") and how it ended (1 cancelled or failed, 2 hung up by the peer, 3 timed out, 4 completed).
 * JSON {duration, callStatus, sendTime, user}.
 */
@MessageTag(value = "App:CallStatusMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class CallStatusMessage extends MessageContent {

    private String duration;
    private int callStatus;
    private String sendTime;

    public CallStatusMessage(String duration, int callStatus, String sendTime) {
        this.duration = duration;
        this.callStatus = callStatus;
        this.sendTime = sendTime;
    }

    /**
     * If the bytes are not valid JSON, the failure is only logged. The message then keeps null
     * text fields and callStatus 0, which matches none of the listed endings.
     */
    public CallStatusMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            // A null default keeps an absent key null rather than turning it into empty text.
            duration = json.optString("duration", null);
            callStatus = json.optInt("callStatus");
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
            // A null value makes put leave the key out, and the decoder's null default restores it
            // as null, so nulls round-trip.
            json.put("duration", duration);
            json.put("callStatus", callStatus);
            json.put("sendTime", sendTime);
            json.put("user", getJSONUserInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getDuration() {
        return duration;
    }

    public int getCallStatus() {
        return callStatus;
    }

    public String getSendTime() {
        return sendTime;
    }
}
