/*
 * Shows and edits the account's call price. The starting price comes from the Broadcaster passed
 * in the intent; saving POSTs the new whole-number price, and the reply, handled as message 101,
 * supplies the account whose price is then displayed, so the text always reflects the latest value
 * the server returned.
 */
package com.weltatra.yizhiliao.activity;

import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.Params;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.utils.ApiUrls;
import com.weltatra.yizhiliao.utils.DialogUtil;
import com.weltatra.yizhiliao.utils.JsonUtils;

import java.util.Collections;

/**
 * The own call-price screen, opened from the Me tab with the own Broadcaster as "intend_data";
 * it shows the current price per minute, and a new price entered is saved to the account.
 */
public class ChargeActivity extends BaseActivity {

    private TextView priceText;
    private EditText priceInput;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_charge;
    }

    @Override
    protected void initView() {
        initTitleBar(getString(R.string.self_call_price));
        priceText = findViewById(R.id.priceTv);
        priceInput = findViewById(R.id.et_price);
        // An absent extra casts to null, and showPrice then leaves the label as the layout set it.
        showPrice((Broadcaster) getIntent().getSerializableExtra("intend_data"));
        findViewById(R.id.btn_save).setOnClickListener(v -> {
            String price = priceInput.getText().toString().trim();
            // A blank entry sends nothing and shows no loading dialog.
            if (price.isEmpty()) {
                return;
            }
            DialogUtil.showLoading(this);
            // The body is a one-element list holding Params("charge", price), so entering "30"
            // sends the charge value 30.
            String change = JsonUtils.toJson(Collections.singletonList(new Params("charge", Integer.parseInt(price))));
            ApiClient.getInstance().post(ApiUrls.getAccountUrl(), change, reply(101));
        });
    }

    private void showPrice(Broadcaster self) {
        // Both the intent extra and savedAccount may give null; either way the label stays as it
        // is.
        if (self != null) {
            priceText.setText(getString(R.string.call_price, self.getCharge()));
        }
    }

    @Override
    public void doHandler(Message msg) {
        // Every message closes the dialog, success or not.
        DialogUtil.dismissLoading();
        if (msg.what == 101) {
            // savedAccount turns the reply text into the saved Broadcaster, or null, in which case
            // neither the label nor the input changes.
            Broadcaster saved = savedAccount((String) msg.obj);
            if (saved != null) {
                showPrice(saved);
                // Clearing the input after a save stops the same value from being sent again by a
                // second tap.
                priceInput.setText("");
            }
        } else {
            // Any message other than 101 counts as a failed request.
            showToast(getString(R.string.request_net_err));
        }
    }
}
