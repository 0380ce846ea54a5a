package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stands in for the Agora RTC 3.x engine, in-process and without media: engines that join the same
 * channel name in this process see each other as remote users. Joining reports
 * onJoinChannelSuccess to the joiner and onUserJoined both ways; leaving reports onUserOffline to
 * the others; muting the microphone reports onUserMuteAudio to the others; switching the speaker
 * reports the new audio route; the last-mile test reports an excellent link (the in-process link
 * loses nothing); with volume indication on, the open microphones are reported as speakers. Audio
 * effects, mixing, encryption and renderer views are accepted and change nothing, since there is
 * no audio or video here. Events arrive on the main looper.
 */
public class RtcEngine {

    public static final int USER_OFFLINE_QUIT = 0;
    public static final int AUDIO_ROUTE_EARPIECE = 1;
    public static final int AUDIO_ROUTE_SPEAKERPHONE = 3;
    public static final int QUALITY_EXCELLENT = 1;
    private static final int ERR_REFUSED = -5;

    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static final Random UIDS = new Random();

    private final IRtcEngineEventHandler handler;
    private String channel;
    private int uid;
    private boolean audioMuted;
    private boolean previewing;
    private int recordingVolume = 100;
    private int volumeInterval;
    private boolean volumesScheduled;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /**
     * Takes no app id and cannot fail, unlike Agora 3.x's create(Context, appId, handler), which
     * throws on failure.
     */
    public static RtcEngine create(Context context, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    /**
     * Every event goes to the main looper; Agora's engine calls its handler on its own threads
     * instead.
     */
    private static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }

    /** Joins channelName as uid (0 lets the engine pick one); -5 while already in a channel. */
    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        final List<RtcEngine> others;
        synchronized (CHANNELS) {
            if (channel != null) {
                return ERR_REFUSED;
            }
            // The token and optionalInfo are never checked, so any token joins; Agora's servers
            // refuse an invalid one.
            this.channel = channelName;
            this.uid = uid != 0 ? uid : 1 + UIDS.nextInt(Integer.MAX_VALUE - 1);
            List<RtcEngine> members = CHANNELS.get(channelName);
            if (members == null) {
                members = new ArrayList<>();
                CHANNELS.put(channelName, members);
            }
            others = new ArrayList<>(members);
            members.add(this);
        }
        scheduleVolumes();
        final int me = this.uid;
        post(() -> handler.onJoinChannelSuccess(channelName, me, 0));
        for (RtcEngine other : others) {
            final int them = other.uid;
            post(() -> other.handler.onUserJoined(me, 0));
            post(() -> handler.onUserJoined(them, 0));
        }
        return 0;
    }

    /**
     * The leaver itself gets no callback here, whereas Agora's engine calls its onLeaveChannel.
     */
    public int leaveChannel() {
        final List<RtcEngine> others;
        synchronized (CHANNELS) {
            if (channel == null) {
                return 0;
            }
            List<RtcEngine> members = CHANNELS.get(channel);
            members.remove(this);
            if (members.isEmpty()) {
                CHANNELS.remove(channel);
            }
            others = new ArrayList<>(members);
            channel = null;
        }
        final int me = uid;
        for (RtcEngine other : others) {
            post(() -> other.handler.onUserOffline(me, USER_OFFLINE_QUIT));
        }
        return 0;
    }

    private List<RtcEngine> othersInChannel() {
        synchronized (CHANNELS) {
            List<RtcEngine> others = new ArrayList<>();
            if (channel != null) {
                others.addAll(CHANNELS.get(channel));
                others.remove(this);
            }
            return others;
        }
    }

    public int renewToken(String token) {
        if (channel == null) {
            return ERR_REFUSED;
        }
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        if (audioMuted != muted) {
            audioMuted = muted;
            final int me = uid;
            for (RtcEngine other : othersInChannel()) {
                post(() -> other.handler.onUserMuteAudio(me, muted));
            }
        }
        return 0;
    }

    /**
     * Nobody is told here; with Agora, the other users learn that this video stream stopped.
     */
    public int muteLocalVideoStream(boolean muted) {
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        final int route = enabled ? AUDIO_ROUTE_SPEAKERPHONE : AUDIO_ROUTE_EARPIECE;
        post(() -> handler.onAudioRouteChanged(route));
        return 0;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        return 0;
    }

    /**
     * Reports once; Agora's test keeps calling onLastmileQuality until disableLastmileTest.
     */
    public int enableLastmileTest() {
        post(() -> handler.onLastmileQuality(QUALITY_EXCELLENT));
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int startPreview() {
        previewing = true;
        return 0;
    }

    public int stopPreview() {
        previewing = false;
        return 0;
    }

    public int switchCamera() {
        return previewing ? 0 : ERR_REFUSED;
    }

    public int setEncryptionSecret(String secret) {
        return 0;
    }

    public int setEncryptionMode(String mode) {
        return 0;
    }

    public int setLocalVoiceReverbPreset(int preset) {
        return 0;
    }

    public int setLocalVoiceChanger(int changer) {
        return 0;
    }

    public int adjustRecordingSignalVolume(int volume) {
        recordingVolume = volume;
        return 0;
    }

    /**
     * While in a channel, reports every interval ms how loud each member's open microphone is (the
     * engine's own as uid 0). There is no audio here: an open microphone is as loud as its
     * recording volume (0-100, scaled to Agora's 0-255); a muted one is silent and not listed.
     */
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        volumeInterval = interval;
        scheduleVolumes();
        return 0;
    }

    private void scheduleVolumes() {
        if (volumeInterval <= 0 || volumesScheduled || channel == null) {
            return;
        }
        volumesScheduled = true;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            volumesScheduled = false;
            if (channel == null) {
                return;
            }
            // One report covers the own microphone and the others, and smooth and reportVad are
            // ignored; Agora 3.x reports the local user and the remote speakers in separate
            // callbacks.
            List<IRtcEngineEventHandler.AudioVolumeInfo> speakers = new ArrayList<>();
            int total = 0;
            List<RtcEngine> members = othersInChannel();
            members.add(this);
            for (RtcEngine member : members) {
                if (!member.audioMuted && member.recordingVolume > 0) {
                    IRtcEngineEventHandler.AudioVolumeInfo info = new IRtcEngineEventHandler.AudioVolumeInfo();
                    info.uid = member == this ? 0 : member.uid;
                    info.volume = member.recordingVolume * 255 / 100;
                    total = Math.max(total, info.volume);
                    speakers.add(info);
                }
            }
            handler.onAudioVolumeIndication(speakers.toArray(new IRtcEngineEventHandler.AudioVolumeInfo[0]), total);
            scheduleVolumes();
        }, volumeInterval);
    }

    public int adjustAudioMixingVolume(int volume) {
        return 0;
    }

    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        return 0;
    }

    public int stopAudioMixing() {
        return 0;
    }
}
