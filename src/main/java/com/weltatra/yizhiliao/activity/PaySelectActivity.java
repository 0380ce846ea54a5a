package com.weltatra.yizhiliao.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.billingclient.api.Purchase;
import com.live.heyoar.R;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.entity.Commodities;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.model.PayMentModel;
import com.weltatra.yizhiliao.pay.ActivityInitHelper;
import com.weltatra.yizhiliao.result.CreateOrderResult;
import com.weltatra.yizhiliao.result.PayMentResult;
import com.weltatra.yizhiliao.result.ThirdPartyPayResult;
import com.weltatra.yizhiliao.utils.DialogUtil;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.OrderRecorder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The payment-method screen for a top-up pack, opened from AccountActivity with the extras
 * input_pay_ment (the account/charge answer), input_commodities (the pack) and broadcaster. It lists
 * the first country's payments that sell the pack with their prices. Google Play (payType 0) buys it
 * as the top-up screen does (24093 opens the success screen); another payment creates a web order
 * (10203) and opens its page in WebActivity. The top bar's icon reports the app.
 */
public class PaySelectActivity extends BaseActivity {

    /**
     * payments is filled in step with the rows list, so a tapped row's position indexes the
     * payment it shows.
     */
    private final List<PayMentModel> payments = new ArrayList<>();
    private Commodities commodity;
    private String broadcasterId;
    /**
     * payType is kept from pay() until the reply arrives, so the web order is saved under the
     * method the user picked.
     */
    private int payType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_select;
    }

    @Override
    protected void initView() {
        initTitleBar(getString(R.string.pay_select_title));
        commodity = (Commodities) getIntent().getSerializableExtra("input_commodities");
        broadcasterId = getIntent().getStringExtra("broadcaster");
        // Only the first country in the answer is read. A missing extra or an unparsable answer is
        // not guarded here.
        PayMentResult result = JsonUtils.fromJson(getIntent().getStringExtra("input_pay_ment"), PayMentResult.class);
        List<String> rows = new ArrayList<>();
        for (PayMentModel payment : result.getData().getCommodities().get(0).getPayments()) {
            for (Commodities item : payment.getCommodities()) {
                // Packs are matched by uid, and each match adds one row. A price of 499 shows as
                // "$4.99", and Locale.US keeps the decimal point whatever the device language.
                if (item.getUid().equals(commodity.getUid())) {
                    payments.add(payment);
                    rows.add(String.format(Locale.US, "%s  $%.2f", payment.getName(), item.getPrice() / 100.0));
                }
            }
        }
        ListView list = findViewById(R.id.list_payments);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> pay(payments.get(position)));
        ImageView report = findViewById(R.id.top_bar_rightImg);
        report.setImageResource(R.mipmap.icon_report);
        report.setOnClickListener(v -> showReportDialog());
        // Registering the handler lets billing events, such as 24093, reach doHandler; onRelease
        // removes it again.
        ActivityInitHelper.addHandler(handler);
    }

    private void pay(PayMentModel payment) {
        payType = payment.getPayType();
        // Pending purchases are checked for every tap, but they are acted on only for Google Play.
        List<Purchase> pending = ActivityInitHelper.getPendingPurchases(this);
        if (payType != 0) {
            DialogUtil.showLoading(this);
            // Any non-zero payType creates a web order, and its reply arrives as 10203.
            ApiClient.getInstance().thirdPartyPayment(commodity.getUid(), payType, broadcasterId, reply(10203));
        } else if (!pending.isEmpty()) {
            // An unfinished Google Play purchase is handed on instead of opening a second order.
            ActivityInitHelper.handlePurchases(pending);
        } else {
            DialogUtil.showLoading(this);
            // A Google Play order is created first, and its reply, 10202, starts the billing flow.
            ApiClient.getInstance().createOrder(commodity.getUid(), broadcasterId, 0, 0, 0, reply(10202));
        }
    }

    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            case 10202:
                DialogUtil.dismissLoading();
                CreateOrderResult order = JsonUtils.fromJson((String) msg.obj, CreateOrderResult.class);
                if (order == null || order.getResult() != 0) {
                    showToast(order == null ? getString(R.string.request_net_err) : order.getMessage());
                    break;
                }
                // The order is recorded with payType 0 before billing starts, so it is already on
                // file when the purchase returns.
                OrderRecorder.saveOrder(order.getData().getUid(), commodity.getUid(), 0, "0", order.getData().getTotalFee());
                // A false return from launchPurchase means billing could not start, and the
                // unsupported-Google dialog is shown.
                if (!ActivityInitHelper.launchPurchase(this, commodity.getUid(), order.getData().getUid())) {
                    AccountActivity.showGoogleUnsupported(this, "");
                }
                break;
            case 10203:
                DialogUtil.dismissLoading();
                ThirdPartyPayResult web = JsonUtils.fromJson((String) msg.obj, ThirdPartyPayResult.class);
                if (web == null || web.getResult() != 0) {
                    showToast(web == null ? getString(R.string.request_net_err) : web.getMessage());
                    break;
                }
                // The web order is recorded under the chosen payType before its payment page
                // opens.
                OrderRecorder.saveOrder(web.getData().getOid(), commodity.getUid(), payType, "0", web.getData().getTotalFee());
                startActivity(new Intent(this, WebActivity.class).putExtra("url", web.getData().getUrl()));
                break;
            case 24093:
                // The account is refreshed, so the new balance is fetched for the screens that
                // follow.
                MyApplication.getInstance().refreshUserInfo();
                openActivity(RechargeSuccesActivity.class, "");
                // This screen finishes, so Back from the success screen does not reopen the
                // payment list.
                finish();
                break;
            // 104 is the network-failure reply for both order requests.
            case 104:
                DialogUtil.dismissLoading();
                showToast(getString(R.string.request_net_err));
                break;
            default:
                break;
        }
    }

    private void showReportDialog() {
        final String[] reports = getResources().getStringArray(R.array.report);
        // The dialog title joins the report label and the app's name.
        new AlertDialog.Builder(this).setTitle(getString(R.string.report) + getString(R.string.app_name))
                .setItems(reports, (dialog, which) -> ApiClient.getInstance().report("10000", reports[which],
                        new PaySelectReportCallback(this))).show();
    }

    @Override
    protected void onRelease() {
        ActivityInitHelper.removeHandler(handler);
    }
}
