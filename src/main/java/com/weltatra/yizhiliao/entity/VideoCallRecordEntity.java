/*
 * Created when a call ends: the constructor stamps endTime from the current clock. With no
 * getters, the fields are read only through serialization.
 */
package com.weltatra.yizhiliao.entity;

/**
 * A finished video call kept until the server has taken it: channel, length in seconds and when
 * it ended (milliseconds).
 */
public class VideoCallRecordEntity {

    private String channel;
    private int duration;
    private long endTime;

    /**
     * Create it at the moment the call ends, since endTime is taken here and not passed in.
     */
    public VideoCallRecordEntity(String channel, int duration) {
        this.channel = channel;
        this.duration = duration;
        this.endTime = System.currentTimeMillis();
    }
}
