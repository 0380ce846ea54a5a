/*
 * A single-field holder whose setter lets client code build banners as well as a parser.
 */
package com.weltatra.yizhiliao.entity;

/**
 * One banner picture of a list header or a profile's photo pager.
 */
public class BannersEntity {

    private String cover;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
