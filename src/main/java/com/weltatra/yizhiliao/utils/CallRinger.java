/*
 * Plays a ringtone or notification sound for each type through a MediaPlayer kept in a SparseArray
 * keyed by type, with a repeating vibration alongside. play always stops any player of the same
 * type first, so each type has at most one live player. stop releases that player and cancels the
 * vibration.
 */
package com.weltatra.yizhiliao.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.SparseArray;

import java.io.IOException;

/**
 * Rings for calls: plays the system ringtone of the given type with vibration, a given number of
 * times (-1 = until stopped), and stops it again.
 */
public class CallRinger {
    /**
     * No delay, 800 ms on, 1200 ms off; the repeat index 0 in play makes the pattern cycle until
     * stop cancels it.
     */
    private static final long[] VIBRATE_PATTERN = {0, 800, 1200};

    private final Context context;
    private final SparseArray<MediaPlayer> players = new SparseArray<>();
    private final Vibrator vibrator;

    public CallRinger(Context context) {
        // Keeps the application context, so the ringer holds no reference to an activity.
        this.context = context.getApplicationContext();
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /** type 1 is the call ringtone; loops is how many times it plays, -1 for endless. */
    public void play(int type, int loops) {
        stop(type);
        Uri uri = RingtoneManager.getDefaultUri(type == 1 ? RingtoneManager.TYPE_RINGTONE : RingtoneManager.TYPE_NOTIFICATION);
        MediaPlayer player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build());
        // A negative loops value loops natively. Both 0 and 1 play once and stop on completion.
        // Above 1, a counter restarts the player: with loops 3, the first and second completions
        // restart it (played 1 and 2 are below 3) and the third stops it.
        player.setLooping(loops < 0);
        if (loops > 1) {
            int[] played = {1};
            player.setOnCompletionListener(mp -> {
                if (played[0]++ < loops) {
                    mp.start();
                } else {
                    stop(type);
                }
            });
        } else if (loops >= 0) {
            player.setOnCompletionListener(mp -> stop(type));
        }
        // A missing default Uri or a failed prepare only skips playback; the player is still
        // stored, so stop can release it.
        try {
            if (uri != null) {
                player.setDataSource(context, uri);
                player.prepare();
                player.start();
            }
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
        }
        players.put(type, player);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VIBRATE_PATTERN, 0);
        }
    }

    public void stop(int type) {
        MediaPlayer player = players.get(type);
        if (player == null) {
            return;
        }
        players.remove(type);
        try {
            player.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        player.release();
        // Stopping any type cancels the vibration, because one vibrator serves every type.
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
