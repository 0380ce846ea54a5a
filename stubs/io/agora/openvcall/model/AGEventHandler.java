package io.agora.openvcall.model;

/**
 * Part of the app's copy of Agora's OpenVCall sample helpers (io.agora.openvcall.model): the
 * engine events a screen listens to. Events without a method of their own come through
 * onExtraCallback with one of the EVENT_TYPE codes below.
 */
public interface AGEventHandler {

    /** data: uid (int), muted (boolean). */
    int EVENT_TYPE_ON_USER_AUDIO_MUTED = 7;
    /** data: the speakers (IRtcEngineEventHandler.AudioVolumeInfo[]; uid 0 is the own one). */
    int EVENT_TYPE_ON_SPEAKER_STATS = 8;
    /** data: the new route (int; 1 earpiece, 3 speakerphone). */
    int EVENT_TYPE_ON_AUDIO_ROUTE_CHANGED = 18;

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onUserJoined(int uid, int elapsed);

    void onLastmileQuality(int quality);

    void onRemoteVideoStateChanged(int state);

    void onExtraCallback(int type, Object... data);
}
