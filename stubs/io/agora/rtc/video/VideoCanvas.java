package io.agora.rtc.video;

import android.view.View;

/**
 * Stands in for Agora RTC's VideoCanvas: which view shows which user's video.
 */
public class VideoCanvas {

    public static final int RENDER_MODE_HIDDEN = 1;

    public final View view;
    public final int renderMode;
    public final int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
