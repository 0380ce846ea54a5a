/*
 * Has only seven events; Agora's handler also has onFirstRemoteVideoDecoded,
 * onRemoteVideoStateChanged, onLeaveChannel and many more.
 */
package io.agora.rtc;

/**
 * Stands in for Agora RTC's IRtcEngineEventHandler: the engine's events. As with the real SDK a
 * handler overrides the events it wants; the others are ignored.
 */
public abstract class IRtcEngineEventHandler {

    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    public static class RemoteVideoStats {
        public int uid;
        public int rendererOutputFrameRate;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onLastmileQuality(int quality) {
    }

    public void onAudioRouteChanged(int routing) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }
}
