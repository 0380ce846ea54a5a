/*
 * A read-only list entry with id, name and avatar.
 */
package com.weltatra.yizhiliao.entity;

/**
 * A user of the online list.
 */
public class User {

    private String uid;
    private String nickname;
    private String portrait;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }
}
