package io.agora.openvcall.model;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the app's copy of Agora's OpenVCall sample helpers: takes the RTC engine's events and
 * passes them to every registered AGEventHandler.
 */
public class MyEngineEventHandler {

    private final CopyOnWriteArrayList<AGEventHandler> handlers = new CopyOnWriteArrayList<>();

    public void addEventHandler(AGEventHandler handler) {
        handlers.addIfAbsent(handler);
    }

    public void removeEventHandler(AGEventHandler handler) {
        handlers.remove(handler);
    }

    /**
     * The IRtcEngineEventHandler here has no remote-video events, so the onFirstRemoteVideoDecoded
     * and onRemoteVideoStateChanged of registered handlers are never called.
     */
    final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            for (AGEventHandler handler : handlers) {
                handler.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            for (AGEventHandler handler : handlers) {
                handler.onUserJoined(uid, elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (AGEventHandler handler : handlers) {
                handler.onUserOffline(uid, reason);
            }
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            for (AGEventHandler handler : handlers) {
                handler.onExtraCallback(AGEventHandler.EVENT_TYPE_ON_USER_AUDIO_MUTED, uid, muted);
            }
        }

        @Override
        public void onLastmileQuality(int quality) {
            for (AGEventHandler handler : handlers) {
                handler.onLastmileQuality(quality);
            }
        }

        @Override
        public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
            for (AGEventHandler handler : handlers) {
                handler.onExtraCallback(AGEventHandler.EVENT_TYPE_ON_SPEAKER_STATS, (Object) speakers);
            }
        }

        @Override
        public void onAudioRouteChanged(int routing) {
            for (AGEventHandler handler : handlers) {
                handler.onExtraCallback(AGEventHandler.EVENT_TYPE_ON_AUDIO_ROUTE_CHANGED, routing);
            }
        }
    };
}
