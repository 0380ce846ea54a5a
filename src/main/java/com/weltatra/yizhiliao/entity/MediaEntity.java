/*
 * Mixes server fields with client-only upload state in one Serializable object, so an item still
 * uploading and one already on the server can sit in the same list and adapter.
 */
package com.weltatra.yizhiliao.entity;

import java.io.Serializable;

/**
 * A photo or video of a user's media list; selected marks the user's cover. canBt, progressBar and
 * video are kept on the client only: whether the item can be tapped (false while it is still
 * uploading), the upload progress in percent and whether a local item is a video (a server item is
 * one when its type is "video").
 */
public class MediaEntity implements Serializable {

    private int uid;
    private String url;
    private String cover;
    private String type;
    private boolean locked;
    private int diamonds;
    private boolean selected;
    /**
     * Defaults to true, so items parsed from the server can be tapped without any setter call.
     */
    private boolean canBt = true;
    /**
     * Upload progress in percent, 0 to 100.
     */
    private int progressBar;
    private boolean video;

    public int getUid() {
        return uid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public String getType() {
        return type;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getDiamonds() {
        return diamonds;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isCanBt() {
        return canBt;
    }

    public void setCanBt(boolean canBt) {
        this.canBt = canBt;
    }

    public int getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(int progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * True if either source says video. Type "video" with the flag false gives true, and a local
     * item with setVideo(true) gives true whatever its type. An item with the flag false and any
     * other type, or a null type, gives false.
     */
    public boolean isVideo() {
        return video || "video".equals(type);
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
