/*
 * Sends the trimmed query, shows a loading dialog until reply 101 or the failure 104 arrives, and
 * then replaces the shared host list that both the adapter and the click handler read.
 */
package com.weltatra.yizhiliao.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.live.heyoar.R;
import com.weltatra.yizhiliao.adapter.CommonAdapter;
import com.weltatra.yizhiliao.adapter.ViewHolder;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.result.CommonParseArryModel;
import com.weltatra.yizhiliao.utils.DialogUtil;
import com.weltatra.yizhiliao.utils.GlideUtils;
import com.weltatra.yizhiliao.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The host search screen, opened from the home tab: hosts whose id is the query or whose name
 * holds it; a result opens the host's profile. An empty query is not sent.
 */
public class SearchActivity extends BaseActivity {

    private EditText searchText;
    /**
     * hosts is refilled in place, because the adapter and the click listener both hold this same
     * list.
     */
    private final List<Broadcaster> hosts = new ArrayList<>();
    private CommonAdapter<Broadcaster> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView() {
        initTitleBar(getString(R.string.search_title));
        searchText = findViewById(R.id.et_search);
        ListView listView = findViewById(R.id.listview);
        adapter = new CommonAdapter<Broadcaster>(this, hosts, R.layout.item_follow) {
            @Override
            public void convert(ViewHolder holder, Broadcaster item, int position) {
                holder.setText(R.id.txt_nickname, item.getNickname() + "  ID:" + item.getUid());
                GlideUtils.loadAvatar(item.getPortrait(), (ImageView) holder.getView(R.id.view_avatar));
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, MemberInfoActivity.class);
            // Only the uid is passed, as "intend_data", so the profile screen loads the host
            // itself.
            intent.putExtra("intend_data", hosts.get(position).getUid());
            startActivity(intent);
        });
        findViewById(R.id.btn_search).setOnClickListener(v -> search());
    }

    private void search() {
        // The query is trimmed, so an all-space entry counts as empty and is not sent.
        String keyword = searchText.getText().toString().trim();
        if (keyword.isEmpty()) {
            showToast(getString(R.string.search_empty));
            return;
        }
        DialogUtil.showLoading(this);
        ApiClient.getInstance().searchHost(keyword, reply(101));
    }

    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            case 101:
                DialogUtil.dismissLoading();
                // The TypeToken keeps the generic Broadcaster type, so the list items parse as
                // Broadcaster objects.
                CommonParseArryModel<Broadcaster> found = JsonUtils.fromJson((String) msg.obj,
                        new TypeToken<CommonParseArryModel<Broadcaster>>() {
                        }.getType());
                if (found == null || found.getResult() != 0) {
                    showToast(found == null ? getString(R.string.request_err) : found.getMessage());
                    break;
                }
                // Each search replaces the previous results instead of adding to them.
                hosts.clear();
                hosts.addAll(found.getData());
                adapter.notifyDataSetChanged();
                // The empty view is toggled here, after every successful search.
                findViewById(R.id.emptyTv).setVisibility(hosts.isEmpty() ? View.VISIBLE : View.GONE);
                break;
            // 104 is the network-failure reply; the old results stay on screen.
            case 104:
                DialogUtil.dismissLoading();
                showToast(getString(R.string.request_net_err));
                break;
        }
    }
}
