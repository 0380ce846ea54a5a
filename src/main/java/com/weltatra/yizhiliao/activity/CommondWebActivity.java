/*
 * Shows one web page in a WebView, with the title bar set first and the page loaded second. Both
 * values come from the pageTitle and pageUrl hooks, which read intent extras here and may be
 * overridden by subclasses to supply fixed values.
 */
package com.weltatra.yizhiliao.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.base.BaseActivity;

/**
 * A plain web page screen: loads the "web_url" extra under the "web_title" extra.
 */
public class CommondWebActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_commond_web;
    }

    @Override
    protected void initView() {
        initTitleBar(pageTitle());
        WebView webView = findViewById(R.id.webview);
        // With a WebViewClient set, links the page opens load in this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(pageUrl());
    }

    /**
     * Overridable: a subclass returns its own title and the intent extras are then ignored.
     */
    protected String pageTitle() {
        return getIntent().getStringExtra("web_title");
    }

    protected String pageUrl() {
        return getIntent().getStringExtra("web_url");
    }
}
