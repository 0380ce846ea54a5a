/*
 * Sells a weekly and a monthly subscription package. On start it loads the subscription list;
 * message 30001 writes the first two entries' prices into the week and month labels and registers
 * their cids as subscription ids with SkuManager. A button picks entry 0 or 1 into
 * selectedProductId, and purchaseSubscription creates a server order; the 10202 reply saves that
 * order and starts the subscription with the order id and the user's uid. Message 24093 fetches
 * the user info again, and the screen finishes once the new info is stored. Failures of the list,
 * the order and the user info all share code 104 and its purchase-failed toast.
 */
package com.weltatra.yizhiliao.activity;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.billingclient.api.Purchase;
import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.pay.ActivityInitHelper;
import com.weltatra.yizhiliao.pay.SkuManager;
import com.weltatra.yizhiliao.entity.Subscribe;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.result.SubscribeResult;
import com.weltatra.yizhiliao.result.VipCreaDateResult;
import com.weltatra.yizhiliao.utils.DialogUtil;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.LogUtils;
import com.weltatra.yizhiliao.utils.OrderRecorder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 充值界面逻辑
 */

public class AccountVipActivity extends BaseActivity {
    /**
     * Static, and held across the order request so the 10202 reply records and launches the same
     * cid that was tapped.
     */
    static String selectedProductId = "";
    @BindView(R.id.topbarLayout)RelativeLayout topbarLayout;
    @BindView(R.id.top_bar_titleTv)TextView topBarTitleTv;
    @BindView(R.id.top_bar_backImg)
    ImageView topBarBackImg;
    @BindView(R.id.txt_week)
    TextView txt_week;
    @BindView(R.id.txt_month)
    TextView txt_month;
    private String orderId = "";
    /**
     * Starts empty, so taps before the list arrives fail the size checks and do nothing.
     */
    private List<Subscribe> subscribes = new ArrayList<>();
    @Override
    protected int getLayoutId() {
        return R.layout.acctoun_vip;
    }

    @Override
    protected void initView() {
        topbarLayout.setBackgroundColor(getResources().getColor(R.color.white));
        topBarTitleTv.setText(getString(R.string.packages));
        topBarBackImg.setImageResource(R.mipmap.ic_back);
        topBarTitleTv.setTextColor(getResources().getColor(R.color.black));
        initBase();
        loadSubscribes();
        // The reply from loadSubscribes is posted to this class's own handler, so registering with
        // ActivityInitHelper after the call does not lose it. onLeave removes it, onResume adds it again.
        ActivityInitHelper.addHandler(handler);
    }

    /**
     * Success needs only data with a non-empty commodity list; the result code is not checked.
     * Anything else posts 104.
     */
    private void loadSubscribes() {
        ApiClient.getInstance().getSubscribeList(new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> headers) {
                handler.obtainMessage(104).sendToTarget();
            }

            @Override
            public void onSuccess(String respose) {
                LogUtils.debug("AccountVipActivity","respose:"+respose);
                SubscribeResult result = JsonUtils.fromJson(respose, SubscribeResult.class);
                if (result != null && result.getData() != null &&
                        result.getData().getCommodities() != null && result.getData().getCommodities().size() > 0) {
                    subscribes = result.getData().getCommodities();
                    handler.obtainMessage(30001).sendToTarget();
                } else {
                    handler.obtainMessage(104).sendToTarget();
                }
            }
        });
    }

    /**
     * Shows no loading dialog of its own; the 24093 branch dismisses any open one before calling
     * it.
     */
    private void fetchUserInfo() {
        ApiClient.getInstance().getUserInfo(new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> headers) {
                handler.obtainMessage(104).sendToTarget();
            }
            @Override
            public void onSuccess(String respose) {
                handler.obtainMessage(101, respose).sendToTarget();
            }
        });
    }

    private void initBase() {
        initCommon();
    }

    @OnClick({R.id.top_bar_backImg, R.id.btn_subscribe_week, R.id.btn_subscribe_month})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_bar_backImg:
                finish();
                break;
            case R.id.btn_subscribe_week://subscription
                // The week button needs at least one entry and the month button at least two; with
                // fewer entries the tap is ignored.
                if (subscribes != null && subscribes.size() > 0) {
                    selectedProductId = String.valueOf(subscribes.get(0).getCid());
                    purchaseSubscription();
                }
                break;
            case R.id.btn_subscribe_month:
                if (subscribes != null && subscribes.size() > 1) {
                    selectedProductId = String.valueOf(subscribes.get(1).getCid());
                    purchaseSubscription();
                }
                break;
        }
    }
    @Override
    protected void initData() {

    }

    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            case 101:
                DialogUtil.dismissLoading();
                BroadcasterInfoResult r = JsonUtils.fromJson((String) msg.obj, BroadcasterInfoResult.class);
                // Storing the new user info ends the screen, so after a purchase it closes once
                // the refreshed info arrives.
                if (r != null && r.getResult() == 0 && r.getData() != null) {
                    MyApplication.setUserInfo(r.getData());
                    finish();
                } else if (r != null) {
                    showToast(r.getMessage());
                }else {
                    showToast(getString(R.string.request_net_err));
                }
                break;
            case 104:
                DialogUtil.dismissLoading();
                // This single toast covers list, order and user-info failures alike, and it names
                // the support email.
                showToast("Failed purchase \n"+ getString(R.string.contact_kefu_desc2, MyApplication.serviceEmail));
                break;
            case 24093:
                DialogUtil.dismissLoading();
                fetchUserInfo();
                showToast(getString(R.string.bought));
                break;
            case 30001:
                // Fewer than two entries leaves the labels as they are and registers no ids.
                // Prices are divided by 100 before formatting, so 499 is shown as 4.99 in the
                // page_week text.
                if (subscribes != null && subscribes.size() >= 2) {
                    txt_week.setText(String.format(getString(R.string.page_week),subscribes.get(0).getPrice() / 100.0));
                    txt_month.setText(String.format(getString(R.string.page_month),subscribes.get(1).getPrice() / 100.0));
                    String[] arrays = {String.valueOf(subscribes.get(0).getCid()), String.valueOf(subscribes.get(1).getCid())};// 订阅商品数组
                    LogUtils.debug("AccountVipActivity", arrays[0] + "|" + arrays[1]);
                    // Subscription ids go in the second argument and null in the first, the
                    // reverse of the one-time commodity call.
                    SkuManager.setProductIds(null, arrays);
                }
                break;
            case 10202:
                DialogUtil.dismissLoading();
                VipCreaDateResult vipCreaDateResult = JsonUtils.fromJson((String) msg.obj, VipCreaDateResult.class);
                if (vipCreaDateResult != null && vipCreaDateResult.getResult() ==0) {
                    // The order id comes from getOid, and the same value keys the saved order; the
                    // purchase is tied to the current user's uid.
                    orderId = String.valueOf(vipCreaDateResult.getData().getOid());
                    OrderRecorder.saveOrder(vipCreaDateResult.getData().getOid(),
                            selectedProductId, 0, "0",
                            vipCreaDateResult.getData().getTotalFee());
                    LogUtils.debug("AccountVipActivity", "订单ID:" + orderId + " 商品ID" + selectedProductId);
                    ActivityInitHelper.launchSubscription(this, selectedProductId, orderId, MyApplication.getUserInfo().getUid());
                } else {
                    // A reply that cannot be parsed or that has a non-zero result goes through
                    // 104, so the toast logic stays in one place.
                    handler.obtainMessage(104).sendToTarget();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRelease() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityInitHelper.addHandler(handler);
    }

    @Override
    protected void onLeave() {
        // Closes any loading dialog so it does not remain after the screen leaves the front.
        DialogUtil.dismissLoading();
        ActivityInitHelper.removeHandler(handler);
    }

    private void purchaseSubscription() {
        // A valid subscription (getIsValid() == 1) blocks a new purchase with a toast.
        if (MyApplication.getUserInfo().getIsValid() == 1) {
            showToast(getString(R.string.subscription_does_not_expire));
            return;
        }
        List<Purchase> skuDetails = ActivityInitHelper.getPendingPurchases(this);
        // An order is created only when no store purchase is pending; otherwise the tap does
        // nothing.
        if (skuDetails == null || skuDetails.isEmpty()) {
            DialogUtil.showLoading(this);
            ApiClient.getInstance().createSubscribeOrder(selectedProductId, new HttpCallback() {
                @Override
                public void onFailure(Map<String, ?> headers) {
                    handler.obtainMessage(104).sendToTarget();
                    LogUtils.debug("AccountVipActivity", "创建订单失败");
                }
                @Override
                public void onSuccess(String respose) {
                    LogUtils.debug("AccountVipActivity", "创建订单" + respose);
                    handler.obtainMessage(10202, respose).sendToTarget();
                }
            });
        }
    }
}
