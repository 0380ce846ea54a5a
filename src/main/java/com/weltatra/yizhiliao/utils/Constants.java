/*
 * Holds shared keys for a cache file and for the call-recording upload broadcast, plus two mutable
 * static flags that start false and last only as long as the process.
 */
package com.weltatra.yizhiliao.utils;

/**
 * Shared names and flags.
 */
public class Constants {

    /** File (in the app's files dir) holding the cached list of SimpleBroadcaster. */
    public static final String mapStyle = "simple_broadcasters";

    /** Broadcast sent when a call ends, asking MainActivity to upload the call's recording. */
    public static final String uploadBroadcast = "com.live.heyoar.UPLOAD_CALL_RECORD";
    /** Extras of uploadBroadcast: the call's channel and the folder of its files. */
    public static final String uploadChannel = "channel";
    public static final String uploadFilePath = "file_path";

    /** Raised by CreateRoomActivity once a room has been created or edited. */
    public static boolean defaultFlag;
    public static boolean secondaryFlag;
}
