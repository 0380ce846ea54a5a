/*
 * Assigns OnlineFragment's RecyclerView and refresh layout from the root view and clears both on
 * unbind. The lookup throws if either id is missing or has another type.
 */
package com.weltatra.yizhiliao.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.view.SwipyRefreshLayout;

public class OnlineFragment_ViewBinding implements Unbinder {
    private OnlineFragment target;

    /**
     * initRecyclerView and initListener use these fields directly, so binding must come first.
     */
    public OnlineFragment_ViewBinding(OnlineFragment target, View source) {
        this.target = target;

        target.swipeTarget = Utils.findRequiredViewAsType(source,
                R.id.swipe_target,
                "field 'swipeTarget'",
                RecyclerView.class);
        target.swipyRefreshLayout = Utils.findRequiredViewAsType(source,
                R.id.swipyRefreshLayout,
                "field 'swipyRefreshLayout'",
                SwipyRefreshLayout.class);

    }

    @Override
    public void unbind() {
        OnlineFragment target = this.target;
        // A second unbind throws. The fields are nulled so the fragment stops holding the old
        // views.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.swipeTarget = null;
        target.swipyRefreshLayout = null;

    }
}
