/*
 * Lists the account's profit history. initView binds an adapter to an empty list and starts one
 * request; doHandler parses the reply, appends its rows to that same list and refreshes the
 * adapter, so the list and the adapter share one backing list. Each row is a map of strings whose
 * "time" and "diamonds" values are formatted by the adapter.
 */
package com.weltatra.yizhiliao.activity;

import android.os.Message;
import android.text.format.DateFormat;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.live.heyoar.R;
import com.weltatra.yizhiliao.adapter.CommonAdapter;
import com.weltatra.yizhiliao.adapter.ViewHolder;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.result.CommonParseArryModel;
import com.weltatra.yizhiliao.utils.DialogUtil;
import com.weltatra.yizhiliao.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The own income screen, opened from the Me tab: the profit history, newest first, each row the
 * time and the diamonds earned.
 */
public class IncomeActivity extends BaseActivity {

    /**
     * The adapter's backing list; it is filled in doHandler, never swapped.
     */
    private final List<Map<String, String>> profits = new ArrayList<>();
    private CommonAdapter<Map<String, String>> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_income;
    }

    @Override
    protected void initView() {
        initTitleBar(getString(R.string.self_income));
        ListView listView = findViewById(R.id.listview);
        // The emptyTv view shows in place of the list while it has no rows, including before the
        // reply arrives.
        listView.setEmptyView(findViewById(R.id.emptyTv));
        adapter = new CommonAdapter<Map<String, String>>(this, profits, R.layout.item_income) {
            @Override
            public void convert(ViewHolder holder, Map<String, String> item, int position) {
                // "time" is parsed as a long and passed to DateFormat.format, which takes
                // milliseconds since the epoch, and is shown to the minute.
                holder.setText(R.id.txt_time, DateFormat.format("yyyy-MM-dd HH:mm", Long.parseLong(item.get("time"))).toString());
                // The amount is shown as it comes with a plus sign in front, so "25" reads "+25".
                holder.setText(R.id.txt_diamonds, "+" + item.get("diamonds"));
            }
        };
        listView.setAdapter(adapter);
        DialogUtil.showLoading(this);
        // One request, handled in doHandler as what 101; the 0 is passed to getProfitHistory
        // unchanged.
        ApiClient.getInstance().getProfitHistory(0, reply(101));
    }

    @Override
    public void doHandler(Message msg) {
        DialogUtil.dismissLoading();
        // Any other what leaves history null and falls into the network-error branch.
        CommonParseArryModel<Map<String, String>> history = msg.what != 101 ? null : JsonUtils.fromJson((String) msg.obj,
                new TypeToken<CommonParseArryModel<Map<String, String>>>() {
                }.getType());
        // A reply that parses but has a non-zero result shows the server's own message instead.
        if (history == null || history.getResult() != 0) {
            showToast(history == null ? getString(R.string.request_net_err) : history.getMessage());
            return;
        }
        // Appended, not replaced; with only one request the list starts empty, so this fills it.
        profits.addAll(history.getData());
        adapter.notifyDataSetChanged();
    }
}
