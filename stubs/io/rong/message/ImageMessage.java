package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Stands in for RongCloud's built-in image message: JSON {imageUri, extra, user}. There is no
 * upload step in-process: the image's address as given travels as the remote address.
 */
@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ImageMessage extends MessageContent {

    private Uri remoteUri;
    private String extra;

    private ImageMessage(Uri uri) {
        this.remoteUri = uri;
    }

    public ImageMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            String uri = json.optString("imageUri", null);
            remoteUri = uri == null ? null : Uri.parse(uri);
            extra = json.optString("extra", null);
            setUserInfo(parseJsonToUserInfo(json.optJSONObject("user")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This stub ignores the thumbnail and takes the image address as the remote one, unlike
     * RongCloud, which keeps both as local addresses until upload fills the remote one.
     */
    public static ImageMessage obtain(Uri thumbUri, Uri imageUri) {
        return new ImageMessage(imageUri);
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("imageUri", remoteUri == null ? null : remoteUri.toString());
            json.put("extra", extra);
            json.put("user", getJSONUserInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
