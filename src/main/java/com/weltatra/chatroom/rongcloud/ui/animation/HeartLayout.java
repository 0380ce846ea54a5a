/*
 * Animates floating hearts: construction reads the layout's styled attributes into a PathAnimator
 * config, and each addHeart creates a tinted HeartView and hands it, with this layout, to the
 * current animator.
 */
package com.weltatra.chatroom.rongcloud.ui.animation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.live.heyoar.R;

public class HeartLayout extends RelativeLayout {

    private AbstractPathAnimator mAnimator;

    public HeartLayout(Context context) {
        super(context);
        init(null, 0);
    }

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public HeartLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle){
        // The config is built before recycle, since a recycled TypedArray can no longer be read.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.HeartLayout, defStyle, 0);
        mAnimator = new PathAnimator(AbstractPathAnimator.Config.fromTypeArray(typedArray));
        typedArray.recycle();
    }

    public void addHeart(int color){
        HeartView view = new HeartView(getContext());
        view.setColor(color);
        mAnimator.start(view, this);

    }

    public void addHeart(int color,int heartResId,int borderResId){
        HeartView view = new HeartView(getContext());
        view.setColorAndDrawables(color, heartResId, borderResId);
        mAnimator.start(view, this);
    }

    /**
     * Acts on the children, not on this layout: each child's animation is stopped, then all
     * children are removed.
     */
    @Override
    public void clearAnimation(){
        for(int i=0;i<getChildCount();i++){
            getChildAt(i).clearAnimation();
        }
        removeAllViews();
    }

    public AbstractPathAnimator getAnimator() {
        return mAnimator;
    }

    /**
     * Existing hearts are cleared first so none keep running under the animator being replaced.
     */
    public void setAnimator(AbstractPathAnimator mAnimator) {
        clearAnimation();
        this.mAnimator = mAnimator;
    }
}
