package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Stands in for RongCloud IMLib's MessageContent: the base of every message type. A type turns
 * itself into bytes with encode() and back with a constructor taking those bytes; the helpers
 * below put the sender's user info into that JSON and read it back. As a Parcelable it writes its
 * encoded bytes.
 */
public abstract class MessageContent implements Parcelable {

    private UserInfo userInfo;

    public abstract byte[] encode();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public JSONObject getJSONUserInfo() {
        if (userInfo == null || userInfo.getUserId() == null) {
            return null;
        }
        JSONObject user = new JSONObject();
        try {
            user.put("id", userInfo.getUserId());
            user.put("name", userInfo.getName());
            if (userInfo.getPortraitUri() != null) {
                user.put("portrait", userInfo.getPortraitUri().toString());
            }
        } catch (Exception e) {
            return null;
        }
        return user;
    }

    public UserInfo parseJsonToUserInfo(JSONObject user) {
        if (user == null || !user.has("id")) {
            return null;
        }
        String portrait = user.optString("portrait", null);
        return new UserInfo(user.optString("id"), user.optString("name", null), portrait == null ? null : Uri.parse(portrait));
    }
}
