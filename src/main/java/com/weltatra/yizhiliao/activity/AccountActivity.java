/*
 * Shows the user's balance and VIP or package status above a grid of recharge commodities, and
 * runs one-time purchases of them. On start, loadPayments reads the payment list from the server.
 * The first payment's commodities fill the grid, and the uids of each pay type 0 payment go to
 * SkuManager so store prices can be queried; those prices come back as message 24091 and replace
 * the shown prices. Network callbacks only post message codes to the shared handler, and doHandler
 * does the parsing and UI work. A tap either opens PaySelectActivity or creates a server order
 * (reply 10202) and then launches the purchase with the returned order uid. The static
 * commodityId, orderId and selectedCommodity hold the current choice across these asynchronous
 * steps, and isResumed keeps UI updates to while the screen is in front.
 */
package com.weltatra.yizhiliao.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.adapter.CommodityAdapter;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.pay.ActivityInitHelper;
import com.weltatra.yizhiliao.pay.SkuManager;
import com.weltatra.yizhiliao.entity.Commodities;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.model.Countrys;
import com.weltatra.yizhiliao.model.PayMentModel;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.result.CreateOrderResult;
import com.weltatra.yizhiliao.result.PayMentResult;
import com.weltatra.yizhiliao.utils.DateUtils;
import com.weltatra.yizhiliao.utils.DialogUtil;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.LogUtils;
import com.weltatra.yizhiliao.utils.OrderRecorder;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 充值界面逻辑
 */

public class AccountActivity extends BaseActivity {
    /**
     * Set from the first payment in loadPayments, and indexed by grid position in setupGridView,
     * so it must stay the same list that the adapter was built from.
     */
    private List<Commodities> commodities;
    /**
     * The uid being bought: set in checkBillingAndPay just before createOrder, read when the 10202
     * reply arrives, and cleared by message 24092.
     */
    static String              commodityId = "";
    private static String      orderId     = "";
    private CommodityAdapter commodityAdapter;
    /**
     * True between onResume and onLeave; refreshUserInfo and the 10202 branch return early while
     * it is false.
     */
    public static volatile boolean isResumed;
    private List<Countrys> offlineChannels;
    @BindView(R.id.gridview)
    GridView gridview;

    @BindView(R.id.balanceTv)
    TextView          balanceTv;
    @BindView(R.id.top_bar_titleTv)
    TextView          topBarTitleTv;
    @BindView(R.id.top_bar_backImg)
    ImageView         topBarBackImg;
    @BindView(R.id.vipDescTv)
    TextView          vipDescTv;
    @BindView(R.id.vipImg)
    ImageView vipImg;
    @BindView(R.id.top_bar_rightTv)
    TextView          topBarRightTv;
    @BindView(R.id.topbarLayout)
    RelativeLayout    topbarLayout;
    private String    broadcasterId;
    @BindView(R.id.top_bar_rightImg)
    ImageView         topRightImg;
    private AlertDialog reportDialog;
    @BindView(R.id.img_package)
    ImageView img_package;

    /**
     * Raw JSON of the whole payment list response, passed unchanged to PaySelectActivity.
     */
    private String paymentJson;
    /**
     * Set by the grid click before startPurchase, so startPaySelect always sends the tapped item.
     */
    private static Commodities selectedCommodity;
    /**
     * Becomes true when the first country has more than one payment, or when any of its payments
     * has a pay type other than 0; it is never reset to false.
     */
    boolean hasMultiplePayments = false;

    /**
     * The pay-select screen gets the full payment JSON, the tapped commodity and the broadcaster
     * id, which can be null if the starting intent had no "broadcaster" extra.
     */
    private void startPaySelect() {
        Intent intent = new Intent(this, PaySelectActivity.class);
        intent.putExtra("input_pay_ment", paymentJson);
        intent.putExtra("input_commodities", selectedCommodity);
        intent.putExtra("broadcaster", broadcasterId);
        startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_acctoun;
    }

    @OnClick(R.id.top_bar_backImg)
    public void backKeyPress() {
        finish();
    }

    @Override
    protected void initView() {
        initCommon();
        // May be null; it is passed to createOrder and to PaySelectActivity as it is.
        broadcasterId = getIntent().getStringExtra("broadcaster");
        topBarBackImg.setImageResource(R.mipmap.icon_back_white);
        topBarTitleTv.setTextColor(getResources().getColor(R.color.white));
        topbarLayout.setBackgroundColor(getResources().getColor(R.color.main_pink));
        topBarTitleTv.setText(R.string.charge_tag);
        if (MyApplication.getUserInfo() != null) {
            balanceTv.setText(String.valueOf(MyApplication.getUserInfo().getDeposit()));
        }
        topRightImg.setImageResource(R.mipmap.icon_report);
        topRightImg.setVisibility(View.VISIBLE);
        setupGridView();

        // Registered so ActivityInitHelper can post to this screen's handler. It is removed in
        // onLeave and added again in onResume.
        ActivityInitHelper.addHandler(handler);
        loadPayments();
    }

    @OnClick({R.id.ly_user, R.id.top_bar_rightImg})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ly_user:
                DialogUtil.showLoading(this);
                fetchUserInfo();
                break;
            case R.id.top_bar_rightImg:
                showReportDialog();
                break;
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void refreshUserInfo() {
        if (!isResumed) {
            return;
        }
        if (MyApplication.getUserInfo() != null) {
            balanceTv.setText(String.valueOf(MyApplication.getUserInfo().getDeposit()));
            long vipEndTime = MyApplication.getUserInfo().getVipEndTime();
            // A non-zero VIP end time shows the VIP icon and the formatted end date; otherwise
            // both are hidden and vip_desc is set with characters at index 2 to 6 in main_pink, so
            // that string must be at least 7 characters long.
            if (vipEndTime != 0) {
                vipImg.setImageResource(R.mipmap.vip_yellow);
                String endDate = String.format(getResources().getString(R.string.vip_time), DateUtils.format(
                        new SimpleDateFormat(getString(R.string.data_format), Locale.US), vipEndTime));
                vipDescTv.setText(endDate);
                vipImg.setVisibility(View.VISIBLE);
                vipDescTv.setVisibility(View.VISIBLE);
            }else{
                vipImg.setVisibility(View.GONE);
                vipDescTv.setVisibility(View.GONE);
                String string = getResources().getString(R.string.vip_desc);
                SpannableString spannableString = new SpannableString(string);
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_pink)),
                        2, 7,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                vipDescTv.setText(spannableString);
            }
            // A valid package overrides the text set above: vipDescTv is shown again with
            // getEndDate(), parsed as a long and formatted with the same date pattern.
            if (MyApplication.getUserInfo().getIsValid() ==1){
                vipDescTv.setVisibility(View.VISIBLE);
                long yearDays = Long.parseLong(MyApplication.getUserInfo().getEndDate());
                vipDescTv
                        .setText(DateUtils.format(new SimpleDateFormat(getString(R.string.data_format), Locale.US), yearDays));
            }
            if (MyApplication.getUserInfo().getIsValid() ==1){
                img_package.setVisibility(View.VISIBLE);
                // Levels 1, 2 and 3 each choose their own icon; any other level hides the image
                // even though the package is valid.
                if (MyApplication.getUserInfo().getLevel() ==1){
                    img_package.setImageResource(R.mipmap.icon_package01);
                }else if (MyApplication.getUserInfo().getLevel() ==2){
                    img_package.setImageResource(R.mipmap.icon_package);
                }else if (MyApplication.getUserInfo().getLevel() ==3){
                    img_package.setImageResource(R.mipmap.icon_package1);
                }else {
                    img_package.setVisibility(View.GONE);
                }
            }else {
                img_package.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void initData() {

    }

    private void createOrder() {
        DialogUtil.showLoading(this);
        // Failure posts 104, which shows a network error; success posts 10202 with the raw body,
        // and doHandler parses it there.
        ApiClient.getInstance().createOrder(commodityId, broadcasterId, 0, 0, 0, new HttpCallback() {
            @Override public void onFailure(Map<String, ?> headers) {
                handler.obtainMessage(104).sendToTarget();
            }

            @Override public void onSuccess(String respose) {
                LogUtils.debug("createOrder", respose);
                handler.obtainMessage(10202, respose).sendToTarget();
            }
        });
    }

    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            // Clears the first-top-up flags, refreshes the user info and opens the success screen.
            case 24093:
                onPaySuccess();
                break;
            case 24092:
                commodityId = "";
                break;
            case 101:
                DialogUtil.dismissLoading();
                BroadcasterInfoResult r = JsonUtils.fromJson((String) msg.obj, BroadcasterInfoResult.class);
                // On a good reply the user info is stored and the views are refreshed; a parsed
                // error shows the server's message; a reply that cannot be parsed shows the
                // generic network error.
                if (r != null && r.getResult() == 0 && r.getData() != null) {
                    MyApplication.setUserInfo(r.getData());
                    refreshUserInfo();
                }else if (r != null) {
                    showToast(r.getMessage());
                }else {
                    showToast(getString(R.string.request_net_err));
                }
                break;
            case 24091:
                if (msg.obj != null) {
                    // Copies getPrice() onto every commodity whose uid equals getSku(). Entries
                    // that match nothing change no price. 10201 is posted whenever the list is
                    // non-empty and commodities exists.
                    List<SkuDetails> detailsList = (List) msg.obj;
                    if (detailsList != null && detailsList.size() > 0) {
                        if (commodities != null) {
                            for (SkuDetails skuDetails : detailsList) {
                                for (int i = 0; i < commodities.size(); i++) {
                                    if (commodities.get(i).getUid().equals(skuDetails.getSku())) {
                                        commodities.get(i).setShowPrice(skuDetails.getPrice());
                                    }
                                }
                                LogUtils.debug("AccountActivity", "查询商品" + skuDetails.getSku() + "|" + skuDetails.getTitle());
                            }
                            handler.obtainMessage(10201).sendToTarget();
                        }
                    }
                }
                break;
            case 10201:
                // Builds a new adapter each time, so the second 10201, sent after store prices are
                // copied in, redraws the grid with those prices.
                DialogUtil.dismissLoading();
                showCommodities(commodities);
                break;

            case 104:
                DialogUtil.dismissLoading();
                showToast(getString(R.string.request_net_err));
                break;
            case 10202:
                // The loading dialog is dismissed before the isResumed check, so it closes even
                // when the reply is ignored because the screen is in the background.
                DialogUtil.dismissLoading();
                if (!isResumed) {
                    return;
                }

                CreateOrderResult createOrderResult = JsonUtils.fromJson((String) msg.obj, CreateOrderResult.class);
                if (createOrderResult != null && createOrderResult.getResult() == 0) {
                    // The order is recorded under the server's order uid before the purchase
                    // starts, and that uid is also the orderId passed to launchPurchase.
                    OrderRecorder.saveOrder(createOrderResult.getData().getUid(),
                            commodityId, 0, "0",
                            createOrderResult.getData().getTotalFee());
                    orderId = String.valueOf(createOrderResult.getData().getUid());
                    LogUtils.log("发起支付" + orderId + "|" + commodityId);
                    // A false return means the purchase could not be launched; the dialog is then
                    // shown with empty text between its parentheses.
                    if (!ActivityInitHelper.launchPurchase(this, commodityId, orderId)) {
                        showGoogleUnsupported(this, "");
                    }
                }else if (createOrderResult != null && createOrderResult.getMessage() != null) {
                    showToast(createOrderResult.getMessage());
                }else {
                    showToast("Failure to create an order");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRelease() {

    }

    /**
     * fetchUserInfo runs asynchronously, so the getTotalInpour check below reads the user info
     * held before this payment. Example: a first buyer at 0 has the first-top-up VIP flag cleared
     * on every commodity. Any exception, such as null user info or a null list, also skips the
     * success screen.
     */
    private void onPaySuccess() {
        LogUtils.debug("AccountActivity", "支付成功");
        fetchUserInfo();
        try {
            if (MyApplication.getUserInfo().getTotalInpour() <= 0) {
                for (int i = 0; i < commodities.size(); i++) {
                    if (commodities.get(i).isVipForFirstTopUp()) {
                        commodities.get(i).setVipForFirstTopUp(false);
                    }
                }
                commodityAdapter.notifyDataSetChanged();
            }

            runOnUiThread(() -> openActivity(RechargeSuccesActivity.class, ""));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always shows the loading dialog; the 101 or 104 branch of doHandler dismisses it.
     */
    private void fetchUserInfo() {
        DialogUtil.showLoading(this);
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

    private void loadPayments() {
        DialogUtil.showLoading(this);
        ApiClient.getInstance().getPaymentList(new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> headers) {
                handler.obtainMessage(104).sendToTarget();
            }

            @Override
            public void onSuccess(String respose) {
                LogUtils.debug("more", respose);
                PayMentResult result = JsonUtils.fromJson(respose, PayMentResult.class);
                if (result != null && result.getResult() == 0 && result.getData() != null
                        && result.getData().getCommodities() != null) {
                    List<Countrys> country = result.getData().getCommodities();
                    // Only the first country entry is used, and its payments must not be null.
                    if (!country.isEmpty() && country.get(0).getPayments() != null) {
                        paymentJson = respose;
                        List<PayMentModel> payments = country.get(0).getPayments();
                        int size = payments.size();
                        for (int i = 0; i < size; i++) {
                            PayMentModel payMentModel = payments.get(i);
                            // Example: payments [type 0] leaves the flag false, so a tap goes
                            // straight to checkBillingAndPay; payments [type 0, type 1] sets it,
                            // so a tap opens PaySelectActivity.
                            if (size > 1 || payMentModel.getPayType() != 0) {
                                hasMultiplePayments = true;
                            }
                            // Only the first payment fills the grid; commodities of later payments
                            // are not shown here.
                            if (i == 0 && payMentModel.getCommodities() != null && !payMentModel.getCommodities().isEmpty()) {
                                commodities = payMentModel.getCommodities();
                                handler.obtainMessage(10201).sendToTarget();
                            }
                            // For each pay type 0 payment, every commodity uid is collected in
                            // order. Example: uids A and B give ["A", "B"], which is set as the
                            // first argument of SkuManager.setProductIds, with null as the second,
                            // before the details query.
                            if (payMentModel.getPayType() == 0 && !payMentModel.getCommodities().isEmpty()) {
                                String[] arrays = new String[payMentModel.getCommodities().size()];// 商品数组
                                int count = 0;
                                for (int k = 0; k < payMentModel.getCommodities().size(); k++) {
                                    arrays[count] = payMentModel.getCommodities().get(k).getUid();
                                    count += 1;
                                }
                                LogUtils.debug("AccountActivity", arrays.length + "  ");
                                SkuManager.setProductIds(arrays, null);
                                ActivityInitHelper.querySkuDetails(AccountActivity.this);
                            }
                        }
                    }
                    // Stored for this screen; when non-empty, message 10086 is posted.
                    offlineChannels = result.getData().getOfflineChannels();
                    if (offlineChannels != null && !offlineChannels.isEmpty()) {
                        handler.obtainMessage(10086).sendToTarget();
                    }
                } else {
                    // A reply that cannot be parsed, a non-zero result, or missing data all end in
                    // 104 and the network error toast.
                    handler.obtainMessage(104).sendToTarget();
                }
            }
        });
    }

    private void setupGridView() {
        // A transparent selector removes the default highlight on the tapped grid cell.
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridview.setOnItemClickListener((parent, view, position, id) -> {
                    selectedCommodity = commodities.get(position);
                    startPurchase(commodities.get(position).getUid());
                }
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // Registered again because onLeave removed it.
        ActivityInitHelper.addHandler(handler);
        refreshUserInfo();
    }

    @Override
    protected void onLeave() {
        if (MyApplication.getUserInfo() != null) {
            balanceTv.setText(String.valueOf(MyApplication.getUserInfo().getDeposit()));
        }
        ActivityInitHelper.removeHandler(handler);
        isResumed = false;
    }

    public void showReportDialog() {
        final String[] reports = getResources().getStringArray(R.array.report);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.report) + getString(R.string.app_name));
        // The success toast appears and the dialog closes before the report request is sent; the
        // outcome goes to AccountReportCallback.
        builder.setItems(reports, (dialog, which) -> {
            showToast(getResources().getString(R.string.retport_succ));
            reportDialog.dismiss();
            ApiClient.getInstance().report("10000", reports[which], new AccountReportCallback(AccountActivity.this));
        });
        reportDialog = builder.create();
        reportDialog.show();
    }

    private void showCommodities(List<Commodities> productDetails) {
        commodityAdapter = new CommodityAdapter(this, productDetails,hasMultiplePayments);
        gridview.setAdapter(commodityAdapter);
    }

    /**
     * Static so any Activity can show it; info is put in parentheses before the support text with
     * MyApplication.serviceEmail, and the confirm button only closes the dialog.
     */
    static void showGoogleUnsupported(Activity activity, String info) {
        DialogUtil.showConfirmDialog(activity, activity.getString(R.string.prompt), activity.getString(R.string.not_support_google_pay)
                + "(" + info + ")\n"
                + activity.getString(R.string.contact_kefu_desc2, MyApplication.serviceEmail), (dialog, which) -> {

        }, null);
    }

    /**
     * Pending store purchases are handed to ActivityInitHelper first, and in that case no order is
     * created and commodityId is left unchanged, so the tapped item is not bought yet.
     */
    private void checkBillingAndPay(String id) {
        List<Purchase> skuDetails = ActivityInitHelper.getPendingPurchases(this);
        if (skuDetails != null && !skuDetails.isEmpty()) {
            ActivityInitHelper.handlePurchases(skuDetails);
        }else {
            commodityId = id;
            createOrder();
        }
    }

    private void startPurchase(String id) {
        // When several payment options exist, the id is not used here; the pay-select screen gets
        // selectedCommodity instead.
        if (hasMultiplePayments) {
            startPaySelect();
        } else {
            checkBillingAndPay(id);
        }
    }
}
