/*
 * Defines a RongCloud custom message that carries a video card: text, cover image, send time,
 * link, a lock value, a video id and a diamond count. The seven fields travel in two ways. encode
 * and the byte[] constructor turn them into UTF-8 JSON for the wire and read them back.
 * writeToParcel and the Parcel constructor copy them, plus the sender's UserInfo, between Android
 * components. Each pair must agree on the keys or on the field order, or values land in the wrong
 * field.
 */
package com.weltatra.yizhiliao.rongcloud.ui.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频消息
 */

@MessageTag(value = "RC:VideoMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class VideoMessage extends MessageContent {

    /**
     * All seven fields start as null or 0. Only the setters and the two rebuilding constructors
     * fill them.
     */
    private String content;
    private int locked;
    private int videoId;
    private int lockedDiamonds;
    private String coverImage;
    private String sendTime;
    private String link;

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();

        try {
            // Android's org.json removes a key when put gets a null value, so a null string field
            // is left out, while the three ints are always written. For example, content "hi" with
            // nothing else set encodes as
            // {"content":"hi","locked":0,"videoId":0,"lockedDiamonds":0}.
            jsonObject.put("content", this.content);
            jsonObject.put("coverImage", this.coverImage);
            jsonObject.put("sendTime", this.sendTime);
            jsonObject.put("link", this.link);
            jsonObject.put("locked", this.locked);
            jsonObject.put("videoId", this.videoId);
            jsonObject.put("lockedDiamonds", this.lockedDiamonds);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // UTF-8 matches the charset the byte[] constructor decodes with. If the checked
            // exception occurs, the result is null instead of bytes. UserInfo is not part of this
            // JSON, so only the parcel path carries it.
            return jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getContent() {
        return content;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getLink() {
        return link;
    }

    public int getLocked() {
        return locked;
    }

    public int getLockedDiamonds() {
        return lockedDiamonds;
    }

    public String getSendTime() {
        return sendTime;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    public void setLockedDiamonds(int lockedDiamonds) {
        this.lockedDiamonds = lockedDiamonds;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public VideoMessage() {

    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is exactly the read order of the Parcel constructor: one string, three
        // ints, three strings, then the user info. Change both places together.
        dest.writeString(this.content);
        dest.writeInt(this.locked);
        dest.writeInt(this.videoId);
        dest.writeInt(this.lockedDiamonds);
        dest.writeString(this.coverImage);
        dest.writeString(this.sendTime);
        dest.writeString(this.link);
        ParcelUtils.writeToParcel(dest, this.getUserInfo());

    }

    /**
     * Rebuilds a message from the bytes that encode produced. Each key is read only when present,
     * so a key that encode dropped for a null string leaves that field null, and a missing int
     * stays 0. A JSON parse error is printed and keeps whatever fields were set before it.
     */
    public VideoMessage(byte[] data) {

        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("content")) {
                this.content = jsonObject.optString("content");
            }
            if (jsonObject.has("coverImage")) {
                this.coverImage = jsonObject.optString("coverImage");
            }
            if (jsonObject.has("sendTime")) {
                this.sendTime = jsonObject.optString("sendTime");
            }
            if (jsonObject.has("link")) {
                this.link = jsonObject.optString("link");
            }
            if (jsonObject.has("locked")) {
                this.locked = jsonObject.optInt("locked");
            }

            if (jsonObject.has("videoId")) {
                this.videoId = jsonObject.optInt("videoId");
            }

            if (jsonObject.has("lockedDiamonds")) {
                this.lockedDiamonds = jsonObject.optInt("lockedDiamonds");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    protected VideoMessage(Parcel in) {

        this.content = in.readString();
        this.locked = in.readInt();
        this.videoId = in.readInt();
        this.lockedDiamonds = in.readInt();
        this.coverImage = in.readString();
        this.sendTime = in.readString();
        this.link = in.readString();
        // UserInfo comes last because writeToParcel writes it last through the same ParcelUtils
        // helper.
        this.setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));

    }

    /**
     * Android looks up this static CREATOR to rebuild a parcelled VideoMessage. It hands the
     * parcel to the protected constructor.
     */
    public static final Parcelable.Creator<VideoMessage> CREATOR = new Parcelable.Creator<VideoMessage>() {
        @Override
        public VideoMessage createFromParcel(Parcel in) {
            return new VideoMessage(in);
        }

        @Override
        public VideoMessage[] newArray(int size) {
            return new VideoMessage[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

}
