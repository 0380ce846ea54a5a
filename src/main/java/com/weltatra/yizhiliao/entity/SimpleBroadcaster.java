/*
 * Keeps a small copy of a user for the local cache. The no-argument constructor serves parsers and
 * code that fills the object through setters; the other constructor copies from a full
 * Broadcaster.
 */
package com.weltatra.yizhiliao.entity;

/**
 * The few fields of a user kept in the local cache: id, name, avatar, sex and birthday.
 */
public class SimpleBroadcaster {

    private String uid;
    private String nickname;
    private String portrait;
    private String sex;
    private String age;

    public SimpleBroadcaster() {
    }

    /**
     * Throws NullPointerException for a null broadcaster. Gender becomes text, so 2 is stored as
     * "2", and age takes the birthday text as it is, not a computed age.
     */
    public SimpleBroadcaster(Broadcaster broadcaster) {
        uid = broadcaster.getUid();
        nickname = broadcaster.getNickname();
        portrait = broadcaster.getPortrait();
        sex = String.valueOf(broadcaster.getGender());
        age = broadcaster.getBirthday();
    }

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
}
