/*
 * A grid layout manager with a switch for vertical scrolling. Turning the switch off leaves the
 * grid's own scrolling to its parent.
 */
package com.weltatra.yizhiliao.model;

import android.app.Activity;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A grid layout manager whose vertical scrolling can be turned off (for a grid inside a scrolling
 * parent).
 */
public class RecycleViewGridManager extends GridLayoutManager {
    private boolean scrollEnabled = true;

    public RecycleViewGridManager(Activity activity, int spanCount) {
        super(activity, spanCount);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        // Both checks must pass, so the flag can only stop scrolling and never turns it on where
        // the base class refuses it.
        return scrollEnabled && super.canScrollVertically();
    }
}
