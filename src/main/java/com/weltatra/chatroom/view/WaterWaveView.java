/*
 * Draws expanding, fading circles centred in the view, one animation frame per onDraw call.
 * setWaveInfo sets the geometry, start() queues rings, and onDraw moves each ring outward, drops
 * rings that have finished, launches the next queued ring once the previous one is far enough out,
 * and keeps asking for frames until nothing is left. All state lives in plain fields and is used
 * only from the UI thread.
 */
package com.weltatra.chatroom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Speaking indicator around a seat's avatar: each start() sends a short burst of rings outward
 * from the avatar's edge, fading as they spread, after which the view is blank again.
 */
public class WaterWaveView extends View {

    /**
     * Stroke style, so each ring is an outline rather than a filled disc; the colour and alpha are
     * set again for every ring.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // How far each live ring has travelled beyond the inner circle, in px.
    private final List<Float> rings = new ArrayList<>();
    /**
     * The px values below come from setWaveInfo; until it is called they are all zero.
     */
    private float gap;
    private float speed;
    private float spread;
    private int count;
    private int color;
    /**
     * Rings still to launch in the current burst.
     */
    private int pending;
    /**
     * Distance the newest ring has moved since it was launched, compared against gap to space
     * rings apart.
     */
    private float sinceLastRing;

    public WaterWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Sizes are in dp: gap is the distance between rings, strokeWidth their thickness, speed how
     * far they move each frame, spread how far out they go; count is the number of rings per
     * start().
     */
    public void setWaveInfo(int gap, int strokeWidth, int speed, int count, int spread, int color) {
        // Multiplying by density turns dp into px, so with density 3 a gap of 10 becomes 30px.
        float density = getResources().getDisplayMetrics().density;
        this.gap = gap * density;
        this.speed = speed * density;
        this.spread = spread * density;
        this.count = count;
        this.color = color;
        paint.setStrokeWidth(strokeWidth * density);
    }

    /** Starts a burst, or tops up the running one while the user keeps speaking. */
    public void start() {
        // Resets the queue to count rather than adding to it, so repeated calls while speaking
        // never build up more than one burst.
        pending = count;
        postInvalidateOnAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Walks backwards so remove(i) doesn't shift a ring that hasn't been visited yet; the int
        // index picks List.remove(int), not remove(Object).
        for (int i = rings.size() - 1; i >= 0; i--) {
            float travelled = rings.get(i) + speed;
            if (travelled >= spread) {
                rings.remove(i);
            } else {
                rings.set(i, travelled);
            }
        }
        // With speed 2px and gap 10px, sinceLastRing reaches gap after five frames, so queued
        // rings leave five frames apart.
        sinceLastRing += speed;
        // An empty list lets the first ring start at once instead of waiting for the gap.
        if (pending > 0 && (rings.isEmpty() || sinceLastRing >= gap)) {
            rings.add(0f);
            pending--;
            sinceLastRing = 0;
        }
        // Puts the starting circle spread px inside the smaller half-side, so a finished ring just
        // reaches the view's edge; for a 100px view with a spread of 30px, rings start at radius
        // 20 and fade out near 50.
        float inner = Math.max(0, Math.min(getWidth(), getHeight()) / 2f - spread);
        for (float travelled : rings) {
            paint.setColor(color);
            // The colour's own alpha is reduced in a straight line with distance: a ring halfway
            // out (15 of 30px) is drawn at half that alpha.
            paint.setAlpha((int) (Color.alpha(color) * (1 - travelled / spread)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, inner + travelled, paint);
        }
        // The frame loop stops by itself once no ring is visible and none is queued, leaving the
        // view blank until the next start().
        if (!rings.isEmpty() || pending > 0) {
            postInvalidateOnAnimation();
        }
    }
}
