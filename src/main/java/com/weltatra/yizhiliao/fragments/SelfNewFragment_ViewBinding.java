/*
 * Connects three header views of SelfNewFragment to its onClick through ButterKnife. The
 * constructor finds each view by id in source, keeps it, and sets a debouncing click listener that
 * forwards to target. unbind removes the listeners and drops the references. unbind may run only
 * once; a second call throws because target is already null.
 */
package com.weltatra.yizhiliao.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.live.heyoar.R;

public class SelfNewFragment_ViewBinding implements Unbinder {
    private SelfNewFragment target;

    private View avatarView;

    private View editView;

    private View serviceView;

    public SelfNewFragment_ViewBinding(final SelfNewFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with this description if the id is not in source, so the layout
        // must contain all three views.
        view = Utils.findRequiredView(source, R.id.avatarImg, "method 'onClick'");
        avatarView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.editImg, "method 'onClick'");
        editView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.serviceImg, "method 'onClick'");
        serviceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        // target doubles as the bound flag: non-null until the first unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        avatarView.setOnClickListener(null);
        avatarView = null;
        editView.setOnClickListener(null);
        editView = null;
        serviceView.setOnClickListener(null);
        serviceView = null;
    }
}
