package io.agora.openvcall.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.weltatra.yizhiliao.utils.PrefsManager;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * Part of the app's copy of Agora's OpenVCall sample helpers: a thread with its own looper that
 * owns the RTC engine and runs the channel work (join, leave, preview) on that looper. The join
 * token is the "joinKey" the app stored from the server.
 */
public class WorkerThread extends Thread {

    private final Context context;
    private final EngineConfig engineConfig = new EngineConfig();
    private final MyEngineEventHandler engineEventHandler = new MyEngineEventHandler();
    private RtcEngine rtcEngine;
    private Handler handler;

    public WorkerThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (this) {
            handler = new Handler(Looper.myLooper());
            notifyAll();
        }
        Looper.loop();
    }

    public synchronized void waitForReady() {
        while (handler == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private void onWorker(Runnable task) {
        if (Thread.currentThread() == this) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    public synchronized RtcEngine getRtcEngine() {
        if (rtcEngine == null) {
            rtcEngine = RtcEngine.create(context, engineEventHandler.rtcEventHandler);
            rtcEngine.enableAudioVolumeIndication(200, 3, false);
        }
        return rtcEngine;
    }

    public EngineConfig getEngineConfig() {
        return engineConfig;
    }

    public MyEngineEventHandler eventHandler() {
        return engineEventHandler;
    }

    public void configEngine(String encryptionKey, String encryptionMode) {
        onWorker(() -> {
            if (!TextUtils.isEmpty(encryptionKey)) {
                getRtcEngine().setEncryptionMode(encryptionMode);
                getRtcEngine().setEncryptionSecret(encryptionKey);
            }
        });
    }

    public void joinChannel(String channel, int uid) {
        onWorker(() -> {
            getRtcEngine().joinChannel(PrefsManager.getInstance().getString("joinKey"), channel, "", uid);
            engineConfig.mChannel = channel;
        });
    }

    /** Leaves the channel the engine is in (it is in one at a time, so the name is informational). */
    public void leaveChannel(String channel) {
        onWorker(() -> {
            getRtcEngine().leaveChannel();
            engineConfig.mChannel = null;
        });
    }

    public void preview(boolean start, SurfaceView view, int uid) {
        onWorker(() -> {
            if (start) {
                getRtcEngine().setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                getRtcEngine().startPreview();
            } else {
                getRtcEngine().stopPreview();
            }
        });
    }

    /** Leaves any channel and stops the thread's looper. */
    public void exit() {
        onWorker(() -> {
            if (rtcEngine != null) {
                rtcEngine.leaveChannel();
            }
            Looper.myLooper().quit();
        });
    }
}
