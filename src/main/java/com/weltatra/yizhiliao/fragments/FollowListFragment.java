/*
 * Shows the signed-in user's follow list in a pull-to-refresh list, fetched from ApiClient in
 * pages of 200. A pull from the top calls refresh, which resets offset to 0 and sets isRefreshing.
 * A pull from the bottom calls loadMore, which moves offset to the loaded count when hasMore
 * allows. requestList sends the request, and requestCallback passes the reply through handler to
 * doHandler, which either replaces the contents of broadcasters or appends to it. The adapter was
 * built on that same list, so doHandler only needs notifyDataSetChanged to redraw it, and a tapped
 * row opens that entry's member page.
 */
package com.weltatra.yizhiliao.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.adapter.CommonAdapter;
import com.weltatra.yizhiliao.adapter.ViewHolder;
import com.weltatra.yizhiliao.activity.MemberInfoActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.base.BaseFragment;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.result.CommonParseArryModel;
import com.weltatra.yizhiliao.utils.DateUtils;
import com.weltatra.yizhiliao.utils.DialogUtil;
import com.weltatra.yizhiliao.utils.GlideUtils;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.LogUtils;
import com.weltatra.yizhiliao.view.RefreshDirection;
import com.weltatra.yizhiliao.view.SwipyRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FollowListFragment extends BaseFragment {


    ListView listView;
    SwipyRefreshLayout refreshLayout;
    TextView emptyText;
    RelativeLayout emptyLayout;
    CommonAdapter<Broadcaster> adapter;

    /**
     * True only when the last page came back full (200 entries); loadMore asks for another page
     * only in that case.
     */
    private boolean hasMore;

    private List<Broadcaster> broadcasters = new ArrayList<>();
    /**
     * Tells doHandler whether to clear broadcasters before adding a page; it starts true, so the
     * first reply replaces the list.
     */
    private boolean isRefreshing = true;
    /**
     * Start index sent with the request: 0 on refresh, the current list size when loading more.
     */
    private int offset = 0;


    @Override
    protected int LayoutId() {
        return R.layout.follow_frg;
    }

    @Override
    protected void InitView(View parent, Bundle savedInstanceState) {
        emptyLayout = parent.findViewById(R.id.emptyLayout);
        emptyText = emptyLayout.findViewById(R.id.emptyTv);
        listView = parent.findViewById(R.id.listview);
        refreshLayout = parent.findViewById(R.id.swipyRefreshLayout);
        emptyLayout.setVisibility(View.GONE);
        emptyText.setText("");

        // The adapter holds this broadcasters list itself, so changes made in doHandler show after
        // notifyDataSetChanged.
        adapter = new CommonAdapter<Broadcaster>(getContext(), broadcasters, R.layout.item_follow) {
            @Override
            public void convert(ViewHolder ho, Broadcaster data, int position) {
                //用户昵称
                ho.setText(R.id.txt_nickname, data.getNickname());
                //用户头像
                GlideUtils.loadAvatar(data.getPortrait(), (ImageView) ho.getView(R.id.view_avatar));
                //在线状态
                ho.setImageResource(R.id.img_state,R.drawable.dot_offline);
                // The badge view shows only for auth value 2 and is hidden otherwise, so a reused
                // row does not keep an old badge.
                if (data.getAuth()==2){
                    ho.show(R.id.view_isauth);
                }else {
                    ho.hide(R.id.view_isauth);
                }
                // The dot switches to online only when formatLastActive returns "-1" and isDND()
                // is false. Otherwise the offline dot set just above stays, which also resets a
                // reused row.
                String res = DateUtils.formatLastActive(FollowListFragment.this.getContext(), data.getLastActiveAt());
                if (res.equals("-1") && !data.isDND()) {
                    ho.setImageResource(R.id.img_state, R.drawable.dot_online);
                }

            }
        };

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row position indexes straight into broadcasters, the list the adapter displays.
                openMemberInfo(broadcasters.get(i));
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void doHandler(Message msg) {

        switch (msg.what) {
            case 101: {
                String response = (String) msg.obj;
                DialogUtil.dismissLoading();
                // pageList is checked for null below; a non-zero result leaves the list untouched
                // but still updates the empty view.
                CommonParseArryModel<Broadcaster> pageList = JsonUtils.fromJson(response, new TypeToken<CommonParseArryModel<Broadcaster>>() {
                }.getType());

                if (pageList != null && pageList.getResult() == 0) {
                    if (isRefreshing) {
                        broadcasters.clear();
                    }
                    broadcasters.addAll(pageList.getData());
                    // Example: 200 entries give hasMore true; 150 give false, so the next bottom
                    // pull only closes the spinner.
                    hasMore = pageList.getData().size() >= 200;
                }

                if (isAdded()) {
                    if (broadcasters != null && broadcasters.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
            break;

            // On failure the list is kept as it is; only the loading dialog and the empty view are
            // updated.
            case 104: {
                if (isAdded()) {
                    DialogUtil.dismissLoading();
                    if (broadcasters != null&&broadcasters.size()>0) {
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            break;
        }
    }

    @Override
    protected void logic() {

    }

    @Override
    protected void initListener() {
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshDirection direction) {
                if (direction == RefreshDirection.TOP) {
                    refresh();
                } else {
                    loadMore();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {

    }


    /**
     * 加载更多
     */
    private void loadMore() {
        // Cleared even when hasMore is false, so a later reply appends rather than replaces.
        isRefreshing = false;
        if (hasMore) {
            // The next page starts after the entries already held, e.g. 200 loaded gives offset
            // 200.
            offset = broadcasters.size();
            requestList();
        }

        // The spinner closes after 300 ms whether or not a request was sent; it does not wait for
        // the reply.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 300);
    }

    /**
     * 刷新
     */
    public void refresh() {
        isRefreshing = true;
        offset = 0;
        requestList();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 300);
    }

    private void openMemberInfo(Broadcaster user) {
        Intent intent = new Intent(getActivity(), MemberInfoActivity.class);
        intent.putExtra("intend_data", user.getUid());
        startActivity(intent);
    }

    public void requestList() {

        if (isAdded())
            DialogUtil.showLoading(getActivity());

        // Auth value 2 on the cached profile selects the broadcaster follow endpoint, otherwise
        // the user endpoint. Both use offset, a page size of 200 and the same callback.
        if (MyApplication.getUserInfo() != null && MyApplication.getUserInfo().getAuth() == 2) {
            ApiClient.getInstance().getBroadcasterFollowList(offset, 200, requestCallback);
        } else {
            ApiClient.getInstance().getUserFollowList(offset, 200, requestCallback);
        }
    }


    /**
     * Replies go to handler: 101 carries the body, 104 marks failure; parsing happens in
     * doHandler.
     */
    HttpCallback requestCallback = new HttpCallback() {
        @Override
        public void onFailure(Map<String, ?> headers) {
            handler.sendEmptyMessage(104);
        }

        @Override
        public void onSuccess(final String response) {
            LogUtils.debug("response", response);

            handler.obtainMessage(101, response).sendToTarget();
        }

    };
}
