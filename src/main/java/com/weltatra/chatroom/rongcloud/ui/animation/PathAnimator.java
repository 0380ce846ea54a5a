/*
 * Runs each heart along a path from createPath with one linear ValueAnimator whose value goes from
 * 0 to 1. Every frame the value sets the heart's position along the path, its tilt, scale and
 * opacity. At the end the heart is taken off the parent, so each start call owns one new child
 * view until its run is done.
 */
package com.weltatra.chatroom.rongcloud.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.PathMeasure;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

/**
 * Floats each heart up its own path: it pops in over the first tenth of the run, tilts and
 * fades out as it rises, and is removed from the layout when the run ends.
 */
public class PathAnimator extends AbstractPathAnimator {

    public PathAnimator(Config config) {
        super(config);
    }

    @Override
    public void start(final View child, final ViewGroup parent) {
        // The heart is sized from Config, so createPath's centring and bottom offset match its
        // real size.
        parent.addView(child, new ViewGroup.LayoutParams(config.heartWidth, config.heartHeight));
        // PathMeasure turns a distance along the curve into a point, giving the heart's position
        // each frame.
        final PathMeasure measure = new PathMeasure(createPath(parent), false);
        final float[] position = new float[2];
        final float rotation = randomRotation();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(config.animDuration);
        // A linear interpolator makes the heart move along the curve at an even speed and fade
        // evenly.
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            measure.getPosTan(measure.getLength() * fraction, position, null);
            child.setX(position[0]);
            child.setY(position[1]);
            child.setRotation(rotation * fraction);
            // The heart grows from 0.2 at the start to 1.0 at fraction 0.1 (0.2 + 0.1 × 8) and
            // stays full size after that.
            float scale = fraction < 0.1f ? 0.2f + fraction * 8f : 1f;
            child.setScaleX(scale);
            child.setScaleY(scale);
            // Opacity falls linearly, so the heart is half faded half way up and gone at the end.
            child.setAlpha(1f - fraction);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The removal is posted so it runs after the animator's end callback returns, not
                // during it.
                parent.post(() -> parent.removeView(child));
            }
        });
        animator.start();
    }
}
