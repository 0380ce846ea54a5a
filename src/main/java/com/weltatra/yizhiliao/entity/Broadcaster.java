/*
 * Describes one user's whole profile: identity and location, balances and VIP state, follow state,
 * and the user's photos, videos and top spenders. Most fields have only getters and come as
 * received. The few with setters are the ones client code changes locally: follow state, like
 * count, balance, call preferences and the media lists. The class is Serializable so it can travel
 * in an Intent extra, as VideoFragment does.
 */
package com.weltatra.yizhiliao.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A user's account as the server sends it: the signed-in user or any other user or broadcaster.
 */
public class Broadcaster implements Serializable {

    /** auth value of a broadcaster (host). */
    public static int USER_IS_SHOW = 2;

    private String uid;
    private String nickname;
    private String portrait;
    /**
     * Compared with USER_IS_SHOW (2) to tell a broadcaster from an ordinary user.
     */
    private int auth;
    /**
     * A number here; SimpleBroadcaster keeps it as decimal text, so 1 becomes "1".
     */
    private int gender;
    /**
     * Kept as the server's text; SimpleBroadcaster copies it unchanged into its age field.
     */
    private String birthday;
    private String intro;
    private String domain;
    private String country;
    private String province;
    private String city;
    private String phone;
    private int deposit;
    private int income;
    private int totalInpour;
    private int charge;
    private int chargeValues;
    private int level;
    private int isValid;
    /**
     * The VIP end as a number; endDate below carries a text form, and each is passed through as
     * received.
     */
    private long vipEndTime;
    private String endDate;
    private int state;
    private String lastActiveAt;
    private boolean DND;
    private boolean created;
    private boolean activated;
    private int followState;
    private int likeCount;
    private int videoCount;
    private int preferOnlineOption;
    private int preferOfflineOption;
    /**
     * These lists may be null when the server leaves them out; VideoFragment checks getVideos()
     * for null before copying. Their element types are Serializable too, which serializing this
     * class depends on.
     */
    private List<MediaEntity> photos;
    private List<MediaEntity> videos;
    private List<LeaderboardArr> leaderboardArrs;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public int getAuth() {
        return auth;
    }

    public int getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getIntro() {
        return intro;
    }

    public String getDomain() {
        return domain;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getPhone() {
        return phone;
    }

    public int getDeposit() {
        return deposit;
    }

    public void setDeposit(int deposit) {
        this.deposit = deposit;
    }

    public int getIncome() {
        return income;
    }

    public int getTotalInpour() {
        return totalInpour;
    }

    public int getCharge() {
        return charge;
    }

    public int getChargeValues() {
        return chargeValues;
    }

    public int getLevel() {
        return level;
    }

    public int getIsValid() {
        return isValid;
    }

    public long getVipEndTime() {
        return vipEndTime;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getState() {
        return state;
    }

    public String getLastActiveAt() {
        return lastActiveAt;
    }

    public boolean isDND() {
        return DND;
    }

    public boolean isCreated() {
        return created;
    }

    public boolean isActivated() {
        return activated;
    }

    public int getFollowState() {
        return followState;
    }

    public void setFollowState(int followState) {
        this.followState = followState;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public int getPreferOnlineOption() {
        return preferOnlineOption;
    }

    public void setPreferOnlineOption(int preferOnlineOption) {
        this.preferOnlineOption = preferOnlineOption;
    }

    public int getPreferOfflineOption() {
        return preferOfflineOption;
    }

    public void setPreferOfflineOption(int preferOfflineOption) {
        this.preferOfflineOption = preferOfflineOption;
    }

    public List<MediaEntity> getPhotos() {
        return photos;
    }

    public void setPhotos(List<MediaEntity> photos) {
        this.photos = photos;
    }

    public List<MediaEntity> getVideos() {
        return videos;
    }

    public void setVideos(List<MediaEntity> videos) {
        this.videos = videos;
    }

    public List<LeaderboardArr> getLeaderboardArrs() {
        return leaderboardArrs;
    }
}
