/*
 * Lays out one content child over the padded area and a round spinner that slides in from the top
 * or bottom edge. Touch handling moves through three stages: waiting after a down event, dragging
 * once checkDragStart accepts a move, and refreshing after a release past the trigger distance.
 * While refreshing, canPull turns touch handling off until setRefreshing(false) calls reset. The
 * pull and side fields decide where placeIndicator puts the spinner, so each change to pull is
 * followed by placing it again.
 */
package com.weltatra.yizhiliao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.live.heyoar.R;

/**
 * Pull-to-refresh container for one scrolling child. Pulling down while the child is at its top,
 * or up while it is at its bottom (as the direction allows), shows a spinner; released far
 * enough, it keeps spinning and tells the listener which side was pulled.
 */
public class SwipyRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh(RefreshDirection direction);
    }

    private final ImageView indicator;
    private final CircularProgressDrawable progress;
    private final int touchSlop;
    private final int indicatorSize;
    private final int triggerDistance;
    private final int restDistance;
    private View target;
    private OnRefreshListener listener;
    private RefreshDirection direction;
    // The side of the current pull or spinner.
    private RefreshDirection side = RefreshDirection.TOP;
    private boolean refreshing;
    /**
     * True once a move has passed the slop towards an allowed side, until the finger lifts or the
     * gesture is cancelled.
     */
    private boolean dragging;
    private float downY;
    // How far the indicator has come out from behind its edge.
    private float pull;

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // These are pixel sizes taken from dp. On a density 3 screen the spinner is 120 px, the
        // trigger 192 px and the resting pull 120 + 48 = 168 px.
        indicatorSize = (int) (40 * density);
        triggerDistance = (int) (64 * density);
        restDistance = indicatorSize + (int) (16 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipyRefreshLayout);
        // The attribute value is used as an ordinal, and the default 0 means pulling from the top.
        direction = RefreshDirection.values()[a.getInt(R.styleable.SwipyRefreshLayout_srl_direction, 0)];
        a.recycle();

        progress = new CircularProgressDrawable(context);
        progress.setStyle(CircularProgressDrawable.DEFAULT);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(Color.WHITE);
        indicator = new ImageView(context);
        indicator.setBackground(circle);
        indicator.setImageDrawable(progress);
        // The elevation draws the spinner above the content child, which is added after it.
        indicator.setElevation(4 * density);
        indicator.setVisibility(GONE);
        // Added first, so getTarget skips it and takes another child as the content.
        addView(indicator);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setDirection(RefreshDirection direction) {
        this.direction = direction;
    }

    /**
     * Shows or hides the spinner without calling the listener. A spinner started here sits at the
     * bottom only when the layout refreshes from the bottom alone.
     */
    public void setRefreshing(boolean refreshing) {
        // Calling again with the same value does nothing, so a running spinner is not restarted.
        if (refreshing == this.refreshing) {
            return;
        }
        if (refreshing) {
            side = direction == RefreshDirection.BOTTOM ? RefreshDirection.BOTTOM : RefreshDirection.TOP;
            startRefresh(false);
        } else {
            reset();
        }
    }

    /**
     * Returns null while there is no content child; after the first hit the result is cached and
     * reused.
     */
    private View getTarget() {
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != indicator) {
                    target = getChildAt(i);
                    break;
                }
            }
        }
        return target;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getTarget() != null) {
            target.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        indicator.measure(MeasureSpec.makeMeasureSpec(indicatorSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(indicatorSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getTarget() != null) {
            target.layout(getPaddingLeft(), getPaddingTop(),
                    getMeasuredWidth() - getPaddingRight(), getMeasuredHeight() - getPaddingBottom());
        }
        placeIndicator();
    }

    private void placeIndicator() {
        int left = (getMeasuredWidth() - indicatorSize) / 2;
        // At pull 0 the spinner sits just outside its edge: its top is at -indicatorSize, or at
        // the bottom edge. At pull 168 from the top, its top is 168 - 120 = 48 px.
        int top = side == RefreshDirection.TOP ? (int) pull - indicatorSize : getMeasuredHeight() - (int) pull;
        indicator.layout(left, top, left + indicatorSize, top + indicatorSize);
    }

    private boolean allows(RefreshDirection wanted) {
        return direction == wanted || direction == RefreshDirection.BOTH;
    }

    private boolean canPull() {
        // Blocks a new pull while disabled, while already refreshing, or with no content child,
        // which also keeps checkDragStart from seeing a null target.
        return isEnabled() && !refreshing && getTarget() != null;
    }

    /**
     * Starts a pull once the finger has moved past the touch slop towards a side the child can no
     * longer scroll to.
     */
    private void checkDragStart(float y) {
        float dy = y - downY;
        // Direction -1 asks whether the child can still scroll up, so a downward pull counts only
        // at the top of its content.
        if (dy > touchSlop && allows(RefreshDirection.TOP) && !target.canScrollVertically(-1)) {
            side = RefreshDirection.TOP;
        } else if (dy < -touchSlop && allows(RefreshDirection.BOTTOM) && !target.canScrollVertically(1)) {
            side = RefreshDirection.BOTTOM;
        } else {
            return;
        }
        dragging = true;
        // Resetting downY here makes the pull start from zero at this point instead of jumping by
        // the slop.
        downY = y;
        progress.setArrowEnabled(true);
        indicator.setVisibility(VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkDragStart(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Returning true takes the rest of the gesture from the child, and its events then arrive
        // in onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkDragStart(ev.getY());
                }
                if (dragging) {
                    // The sign flips for a bottom pull, so moving the finger away from the edge
                    // always gives a positive distance.
                    float distance = (ev.getY() - downY) * (side == RefreshDirection.TOP ? 1 : -1);
                    // The indicator follows at half the finger's speed, up to one and a half times the
                    // trigger distance.
                    pull = Math.max(0, Math.min(distance / 2, triggerDistance * 1.5f));
                    // Example on a density 3 screen: a finger 300 px past downY gives pull 150 and
                    // a ratio of 150/192, about 0.78, so the arc spans about 0.62 of the circle.
                    // From 384 px on, the ratio stays 1 while pull keeps growing up to 288.
                    float ratio = Math.min(1f, pull / triggerDistance);
                    progress.setStartEndTrim(0f, 0.8f * ratio);
                    progress.setArrowScale(ratio);
                    placeIndicator();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // A cancel always resets, even past the trigger; only a real lift that reached
                    // triggerDistance starts a refresh.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && pull >= triggerDistance) {
                        startRefresh(true);
                    } else {
                        reset();
                    }
                }
                break;
        }
        // Claims every event while pulls are possible, including a down event that no child took.
        return true;
    }

    private void startRefresh(boolean notify) {
        refreshing = true;
        // The spinner then rests at restDistance from its edge, whatever the pull reached on
        // release.
        pull = restDistance;
        indicator.setVisibility(VISIBLE);
        placeIndicator();
        progress.setArrowEnabled(false);
        progress.start();
        // The listener gets the side of this pull, so with BOTH it can tell top and bottom
        // refreshes apart.
        if (notify && listener != null) {
            listener.onRefresh(side);
        }
    }

    /**
     * Hides the spinner and moves it back behind its edge; side is left as it was.
     */
    private void reset() {
        refreshing = false;
        progress.stop();
        pull = 0;
        indicator.setVisibility(GONE);
        placeIndicator();
    }
}
