/*
 * A chat-room user that sorts by its sort key, highest first, so Collections.sort on a list of
 * them puts the biggest sort first. Users can be made from an IM UserInfo or from raw fields; sex,
 * age and the gag flag are filled in later through setters. The seat position has no setter here.
 */
package com.weltatra.chatroom.model;

import io.rong.imlib.model.UserInfo;

/**
 * A user in a chat room: id, name, avatar, intro, sex ("1" = female) and birthday (age, in
 * milliseconds), whether gagged, the seat (position) when on the mic, and the sort key of the
 * online list (higher first).
 */
public class ChatRoomUserModel implements Comparable<ChatRoomUserModel> {

    private String uid;
    private String nickname;
    private String portrait;
    private String intro;
    private String sex;
    private String age;
    private boolean gag;
    private int position;
    private int sort;

    public ChatRoomUserModel(UserInfo userInfo) {
        // A UserInfo without a portrait URI gives a null portrait, and sort 0 puts this user after
        // any with a positive key.
        this(userInfo.getUserId(), userInfo.getName(),
                userInfo.getPortraitUri() == null ? null : userInfo.getPortraitUri().toString(), 0);
    }

    public ChatRoomUserModel(String uid, String nickname, String portrait, int sort) {
        this.uid = uid;
        this.nickname = nickname;
        this.portrait = portrait;
        this.sort = sort;
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getIntro() {
        return intro;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public boolean isGag() {
        return gag;
    }

    public void setGag(boolean gag) {
        this.gag = gag;
    }

    public int getPosition() {
        return position;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    @Override
    public int compareTo(ChatRoomUserModel other) {
        // The arguments are swapped to get a descending order: for sorts 5 and 2, compare(2, 5) is
        // -1, so the user with 5 comes first.
        return Integer.compare(other.sort, sort);
    }
}
