/*
 * Wires IndexFrg's click handlers to three views found under the given root: the top bar image
 * goes to onViewClick, and the message entry and prompt button go to onSelect. Each view is kept
 * so unbind can remove its listener again.
 */
package com.weltatra.yizhiliao.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.live.heyoar.R;

public class IndexFrg_ViewBinding implements Unbinder {
    private IndexFrg target;

    private View topBarBackImgView;
    private View messageLayoutView;
    private View firstAccountView;

    public IndexFrg_ViewBinding(final IndexFrg target, View source) {
        this.target = target;

        View view;
        //  top_bar_backImg
        view = Utils.findRequiredView(source, R.id.top_bar_backImg, "method 'onViewClick'");
        topBarBackImgView = view;
        // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClick(p0);
            }
        });

        //  messageLayout
        view = Utils.findRequiredView(source, R.id.messageLayout, "method 'onSelect'");
        messageLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSelect(p0);
            }
        });

        //  btn_first_account
        view = Utils.findRequiredView(source,
                R.id.btn_first_account,
                "method 'onSelect'");
        firstAccountView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSelect(p0);
            }
        });

    }

    @Override
    public void unbind() {
        // A second unbind throws. Clearing the listeners drops the views' references to the
        // fragment.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        topBarBackImgView.setOnClickListener(null);
        topBarBackImgView = null;
        messageLayoutView.setOnClickListener(null);
        messageLayoutView = null;
        firstAccountView.setOnClickListener(null);
        firstAccountView = null;
    }
}
