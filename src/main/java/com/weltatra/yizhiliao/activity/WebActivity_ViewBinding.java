/*
 * Binds WebActivity's three @BindView fields to views in its layout through ButterKnife lookups,
 * which throw if an id is missing or has another type. unbind sets those fields back to null.
 */
package com.weltatra.yizhiliao.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.live.heyoar.R;

public class WebActivity_ViewBinding implements Unbinder {
    private WebActivity target;

    public WebActivity_ViewBinding(WebActivity target, View source) {
        this.target = target;

        target.topBarTitleTv = Utils.findRequiredViewAsType(source, R.id.top_bar_titleTv, "field 'topBarTitleTv'", TextView.class);
        target.topBarBackImg = Utils.findRequiredViewAsType(source, R.id.top_bar_backImg, "field 'topBarBackImg'", ImageView.class);
        target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
    }

    @Override
    public void unbind() {
        WebActivity target = this.target;
        // target is cleared on the first unbind, so a second call throws instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.topBarTitleTv = null;
        target.topBarBackImg = null;
        target.webview = null;
    }
}
