/*
 * Builds the random flight path and tilt of each floating heart from the settings in Config, which
 * Config.fromTypeArray reads from the HeartLayout attributes in pixels. A subclass's start adds
 * the heart view, moves it along createPath's curve and removes it. Each heart draws new random
 * numbers, so two hearts from one animator seldom share a path.
 */
package com.weltatra.chatroom.rongcloud.ui.animation;

import android.content.res.TypedArray;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;

import com.live.heyoar.R;

import java.util.Random;

/**
 * Base of the floating-heart animators: makes a random, swaying upward path for each heart from
 * the settings of the HeartLayout attributes.
 */
public abstract class AbstractPathAnimator {

    protected final Config config;
    /**
     * One generator serves every heart this animator makes.
     */
    private final Random random = new Random();

    public AbstractPathAnimator(Config config) {
        this.config = config;
    }

    /**
     * A path for the heart's top-left corner in the parent's coordinates. It starts initY above the
     * bottom, at initX (or the centre), rises animLength plus up to animLengthRand, swings
     * xPointFactor plus up to xRand to one side and back, and ends within xRand of its start.
     */
    protected Path createPath(View parent) {
        // initX is -1 when the attribute is absent, which centres the heart: parent width 1080 and
        // heart width 96 give (1080 - 96) / 2 = 492.
        float startX = config.initX >= 0 ? config.initX : (parent.getWidth() - config.heartWidth) / 2f;
        // The path traces the heart's top edge, so its bottom sits initY above the parent's
        // bottom: height 1920, initY 30 and heartHeight 87 give 1803.
        float startY = parent.getHeight() - config.initY - config.heartHeight;
        // The +1 makes the bound inclusive and keeps nextInt's argument positive when a random
        // range is 0.
        float length = config.animLength + random.nextInt(config.animLengthRand + 1);
        int sign = random.nextBoolean() ? 1 : -1;
        float swing1 = sign * (config.xPointFactor + random.nextInt(config.xRand + 1));
        // swing2 takes the opposite sign to swing1, so the curve bends one way low down and back
        // the other way higher up.
        float swing2 = -sign * (config.xPointFactor + random.nextInt(config.xRand + 1));
        Path path = new Path();
        path.moveTo(startX, startY);
        // The first bend sits one bezierFactor-th of the way up, the second half way.
        path.cubicTo(startX + swing1, startY - length / config.bezierFactor,
                startX + swing2, startY - length / 2,
                startX + random.nextInt(2 * config.xRand + 1) - config.xRand, startY - length);
        // The end point is startX plus a value in [-xRand, xRand]; xRand 40 gives 81 choices from
        // -40 to 40.
        return path;
    }

    /** A tilt between -15 and 15 degrees for one heart. */
    protected float randomRotation() {
        // nextFloat is in [0, 1), so the tilt falls in [-15, 15).
        return random.nextFloat() * 30f - 15f;
    }

    /** Adds the heart to the parent, moves it along a new path and removes it at the end. */
    public abstract void start(View child, ViewGroup parent);

    /**
     * Every distance is in pixels; animDuration is in milliseconds, as PathAnimator passes it to
     * setDuration.
     */
    public static class Config {
        public int initX;
        public int initY;
        public int xRand;
        public int animLengthRand;
        public int bezierFactor;
        public int xPointFactor;
        public int animLength;
        public int heartWidth;
        public int heartHeight;
        public int animDuration;

        /** Reads the HeartLayout attributes; initX left out means the hearts start centred. */
        public static Config fromTypeArray(TypedArray typedArray) {
            // The defaults are given in dp and turned into pixels with the screen density, so 200
            // dp is 600 px at density 3.
            float density = typedArray.getResources().getDisplayMetrics().density;
            Config config = new Config();
            config.initX = typedArray.getDimensionPixelOffset(R.styleable.HeartLayout_initX, -1);
            config.initY = typedArray.getDimensionPixelOffset(R.styleable.HeartLayout_initY, (int) (10 * density));
            config.xRand = typedArray.getDimensionPixelOffset(R.styleable.HeartLayout_xRand, (int) (20 * density));
            config.animLengthRand = typedArray.getDimensionPixelOffset(R.styleable.HeartLayout_animLengthRand, (int) (50 * density));
            // bezierFactor divides the rise: 6 puts the first bend a sixth of the way up.
            config.bezierFactor = typedArray.getInteger(R.styleable.HeartLayout_bezierFactor, 6);
            config.xPointFactor = typedArray.getDimensionPixelOffset(R.styleable.HeartLayout_xPointFactor, (int) (30 * density));
            config.animLength = typedArray.getDimensionPixelOffset(R.styleable.HeartLayout_animLength, (int) (200 * density));
            config.heartWidth = typedArray.getDimensionPixelOffset(R.styleable.HeartLayout_heart_width, (int) (32 * density));
            config.heartHeight = typedArray.getDimensionPixelOffset(R.styleable.HeartLayout_heart_height, (int) (29 * density));
            config.animDuration = typedArray.getInteger(R.styleable.HeartLayout_anim_duration, 3000);
            return config;
        }
    }
}
