/*
 * Hosts a top-up payment page in a WebView, loading the "url" intent extra with JavaScript and DOM
 * storage enabled. A custom WebViewClient hides two page elements after each load and watches
 * navigations for the payment completion address. When that address appears, it takes TxnId from
 * the query and asks the server to verify the order. The verification callback posts a message
 * code through the handler, and doHandler opens the success screen or shows an error, then
 * destroys the WebView and finishes.
 */
package com.weltatra.yizhiliao.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.chat.RongChatManager;
import com.weltatra.yizhiliao.model.CodapayCheckResult;
import com.weltatra.yizhiliao.utils.DateUtils;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.LogUtils;
import com.weltatra.yizhiliao.utils.PrefsManager;

import java.util.HashMap;
import java.util.Map;

public class WebActivity extends BaseActivity {

    @BindView(R.id.top_bar_titleTv)
    TextView topBarTitleTv;
    @BindView(R.id.top_bar_backImg)
    ImageView topBarBackImg;
    @BindView(R.id.webview)
    WebView webview;

    @Override
    protected void initView() {
        initCommon();
        topBarTitleTv.setText("Topup Diamond");
        topBarBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                destroyAndFinish();
            }
        });

        webview.onResume();
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setJavaScriptEnabled(true);
        // Exposes JsBridge to page scripts as window.app, so the page can call app.goBack() to
        // close this screen.
        webview.addJavascriptInterface(new JsBridge(this), "app");
        WebViewClient client = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // hide the page's logo and name elements
                webview.loadUrl("javascript:(function() { document.getElementById('builogo').style.display='none';})()");
                webview.loadUrl("javascript:(function() { document.getElementById('buiname').style.display='none';})()");
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.debug("codapay132:", url);
                // On the completion address, the TxnId query value starts server verification, and
                // returning false still lets the WebView load that page. If TxnId is absent, get
                // returns null and that null is passed on.
                if (url.contains("codapayments.com/airtime/complete")) {
                    UrlParams params = parseQueryParams(url);
                    LogUtils.debug("codapay132:", "txnid:" + params.params.get("TxnId"));
                    verifyTransaction(params.params.get("TxnId"));
                    return false;
                }
                try {
                    // Web links stay in the WebView, other schemes are handed to external apps
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        return false;
                    }

                    // Any other scheme becomes an ACTION_VIEW intent in the browsable category,
                    // with any explicit component and selector cleared before launch. Returning
                    // true stops the WebView from loading it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    // If no app can handle the intent or the launch fails for another reason, the
                    // URL is still reported as handled, so the WebView never tries to load the
                    // unknown scheme.
                    return true;
                }
            }
        };
        webview.setWebViewClient(client);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        String url = getIntent().getStringExtra("url");
        LogUtils.debug("codapay:", url);
        webview.loadUrl(url);
    }

    @Override
    protected void initLanguage() {
        DateUtils.setLanguage(PrefsManager.getInstance().getString("language"));
    }

    @Override
    protected void registerHandler() {
        RongChatManager.addHandler(handler);
    }

    @Override
    protected void unregisterHandler() {
        RongChatManager.removeHandler(handler);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.web_activity;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super finishes the activity, and destroyAndFinish also tears down the WebView.
        destroyAndFinish();
    }

    /**
     * Holds the activity it closes. goBack only calls finish, without the WebView teardown that
     * destroyAndFinish does.
     */
    public class JsBridge {
        private Activity activity;

        public JsBridge(Activity activity) {
            this.activity = activity;
        }

        // 与js交互时用到的方法，在js里直接调用的
        @JavascriptInterface
        public void goBack() {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Override
    public void doHandler(Message msg) {
        // verifyTransaction posts code 101 after a verified top-up; it broadcasts
        // main_activity_receive and then opens the success screen. Code 104 carries an error text
        // in msg.obj for a toast. Code 7 opens the success screen without the broadcast. Each
        // handled code ends by destroying the WebView and finishing.
        switch (msg.what) {
            case 7: //充值成功
                openActivity(RechargeSuccesActivity.class, "");
                destroyAndFinish();
                break;
            case 101: //充值成功
                Intent intent = new Intent();
                intent.setAction("main_activity_receive");
                sendBroadcast(intent);
                openActivity(RechargeSuccesActivity.class, "");
                destroyAndFinish();
                break;
            case 104:
                showToast((String) msg.obj);
                destroyAndFinish();
                break;
        }
    }

    private void destroyAndFinish() {
        try {
            if (webview != null) {
                webview.destroy();
            }
        } catch (Exception unused) {}
        finish();
    }

    /**
     * Asks the server to check the order. On result 0, the returned deposit is written into the
     * user info and code 101 is posted. Any other result posts the server message as 104, and a
     * network failure posts 104 with the local network-error string. When fromJson yields null,
     * nothing is posted and the page stays open.
     */
    private void verifyTransaction(String transactionId) {
        ApiClient.getInstance().checkCodapayOrder(transactionId, new HttpCallback() {
            @Override
            public void onSuccess(final String msg) {
                Log.e("codapay132 成功:", msg);
                CodapayCheckResult result = JsonUtils.fromJson(msg, CodapayCheckResult.class);
                if (result != null && result.getResult() == 0) {
                    MyApplication.getUserInfo().setDeposit(result.getData().getDeposit());
                    MyApplication.setUserInfo(MyApplication.getUserInfo());
                    handler.obtainMessage(101).sendToTarget();
                } else if(result != null) {
                    handler.obtainMessage(104, result.getMessage()).sendToTarget();
                }
            }

            @Override
            public void onFailure(Map<String, ?> args) {
                handler.obtainMessage(104, getString(R.string.request_net_err)).sendToTarget();
            }
        });
    }

    // Splits the query part of a url into key/value pairs
    private UrlParams parseQueryParams(String data) {
        UrlParams localUrl = new UrlParams();
        // Null, blank or query-less input returns the UrlParams default, an empty map, so callers
        // can call get without a null check.
        if (data == null)
            return localUrl;

        // 去空格
        data = data.trim();

        if (data.equals(""))
            return localUrl;

        String paramStr = data.split("\\?")[0];

        if (data.split("\\?").length == 1)
            return localUrl;

        paramStr = data.split("\\?")[1];

        String[] paramSplit = paramStr.split("&");
        localUrl.params = new HashMap<String, String>();
        for (String params : paramSplit) {
            // A pair needs text on both sides of '=': "TxnId=42" stores TxnId→42, "flag" and "k="
            // are skipped, and "k=a=b" stores k→a. Values are not URL-decoded, and a repeated key
            // keeps its last value.
            if (params.split("=").length > 1) {
                localUrl.params.put(params.split("=")[0], params.split("=")[1]);
            }
        }

        return localUrl;
    }

    /**
     * params is empty unless parseQueryParams found a query part.
     */
    public static class UrlParams {
        public Map<String, String> params = new HashMap<String, String>();
    }
}
