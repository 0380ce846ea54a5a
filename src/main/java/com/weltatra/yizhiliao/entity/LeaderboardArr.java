/*
 * Serializable so that a Broadcaster holding a list of these can itself be serialized.
 */
package com.weltatra.yizhiliao.entity;

import java.io.Serializable;

/**
 * One entry of a broadcaster's top-spender list.
 */
public class LeaderboardArr implements Serializable {

    private String portrait;

    public String getPortrait() {
        return portrait;
    }
}
