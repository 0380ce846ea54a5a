/*
 * Lists online users and banners in a pull-to-refresh RecyclerView. loadUsers first shows the list
 * cached in the "index_user" file, then requestOnlineUsers fetches a page from the server. The
 * callback updates the users and banners fields and posts message 101 or 104; doHandler then
 * passes the data to the adapter and stops the spinners. Chat and call clicks from the adapter
 * open ChatActivity or CallingChatActivity for the tapped user id.
 */
package com.weltatra.yizhiliao.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.adapter.OnlineUserAdapter;
import com.weltatra.yizhiliao.activity.ChatActivity;
import com.weltatra.yizhiliao.activity.video.CallingChatActivity;
import com.weltatra.yizhiliao.base.BaseFragment;
import com.weltatra.yizhiliao.entity.BannersEntity;
import com.weltatra.yizhiliao.entity.User;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.result.OnlineResult;
import com.weltatra.yizhiliao.utils.DialogUtil;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.StorageUtil;
import com.weltatra.yizhiliao.view.SwipyRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OnlineFragment extends BaseFragment {

    @BindView(R.id.swipyRefreshLayout)
    SwipyRefreshLayout swipyRefreshLayout;
    @BindView(R.id.swipe_target)
    RecyclerView swipeTarget;
    private OnlineUserAdapter userAdapter;
    /**
     * When true, the next response replaces users, banners and the cache; when false, its users
     * are appended.
     */
    private boolean firstPage = true;
    private int page = 0;
    private int pageSize = 50;
    private String remoteUserId;
    private List<User> users = new ArrayList<>();
    private List<BannersEntity> banners = new ArrayList<>();

    @Override
    protected int LayoutId() {
        return R.layout.fragment_online;
    }

    @Override
    protected void InitView(View parentView, Bundle savedInstanceState) {
    }

    @Override
    protected void initListener() {
        // A pull resets to page 0 and reloads. The spinner is hidden after 300 ms whether or not a
        // response has arrived, and doHandler hides it again.
        swipyRefreshLayout.setOnRefreshListener(direction -> {
            firstPage = true;
            page = 0;
            loadUsers();
            handler.postDelayed(() -> swipyRefreshLayout.setRefreshing(false), 300);
        });

        // These calls need userAdapter, which only initRecyclerView creates; calling them earlier
        // throws NullPointerException.
        userAdapter.setOnChatClickListener((uid, nickName) -> {
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra("intend_data", uid + "");
            intent.putExtra("nickname", nickName);
            startActivity(intent);
        });

        userAdapter.setOnCallClickListener((uid, nickName) -> {
            // Stored here so startCallActivity, which takes no arguments, knows whom to call.
            remoteUserId = uid + "";
            startCallActivity();
        });
    }

    @Override
    protected void logic() {
        initRecyclerView();
        loadUsers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        swipeTarget.setLayoutManager(linearLayoutManager);
        userAdapter = new OnlineUserAdapter(getActivity(), users, banners);
        swipeTarget.setAdapter(userAdapter);
    }

    private void requestOnlineUsers() {
        // The loading dialog is skipped when the fragment is not attached, but the request is
        // still sent.
        if (isAdded()) {
            DialogUtil.showLoading(getActivity());
        }
        ApiClient.getInstance().getOnlineUsers(page, pageSize, new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                OnlineResult result = JsonUtils.fromJson(data, OnlineResult.class);
                if (result != null) {
                    // 服务器返回信息
                    if (result.getResult() == 0) {
                        List<User> users = result.getData().getUsers();
                        // On the first page the users and any non-null banners replace the old
                        // ones, and the users are cached as JSON for the next start; later pages
                        // are appended.
                        if (firstPage) {
                            OnlineFragment.this.users = users;
                            if (result.getData().getBanners() != null) {
                                banners = result.getData().getBanners();
                            }
                            StorageUtil.writeFile("index_user", JsonUtils.toJson(users), 0);
                        } else {
                            OnlineFragment.this.users.addAll(users);
                        }
                        // The callback only updates fields, and view work waits for doHandler.
                        // Result 0 posts 101; any other result, a null parse or onFailure posts
                        // 104.
                        handler.obtainMessage(101, result).sendToTarget();
                    } else {
                        handler.obtainMessage(104).sendToTarget();
                    }
                } else {
                    handler.obtainMessage(104).sendToTarget();
                }
            }

            @Override
            public void onFailure(Map<String, ?> errorMap) {
                handler.obtainMessage(104).sendToTarget();
            }
        });
    }

    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            case 101:
                // UI work is skipped if the activity is gone or finishing, as when the response
                // arrives after the screen closes.
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                DialogUtil.dismissLoading();
                userAdapter.setData(users, banners);
                swipyRefreshLayout.setRefreshing(false);
                break;
            case 104:
                if (getActivity() == null || getActivity().isFinishing())
                    return;
                DialogUtil.dismissLoading();
                swipyRefreshLayout.setRefreshing(false);
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 呼叫
     */
    private void startCallActivity() {
        Intent intent = new Intent(getActivity(), CallingChatActivity.class);
        intent.putExtra("remote_user", remoteUserId);
        intent.putExtra("tOK_edsx_Mode", "AES-128-XTS");
        intent.putExtra("xdL_encr_key_", "");
        startActivity(intent);
    }

    private void loadUsers() {
        String data = StorageUtil.readFile("index_user");
        // An empty file or the text "null", as written for a null list, is ignored; a cached
        // non-empty list is shown before the network request.
        if (!TextUtils.isEmpty(data) && !data.equals("null")) {
            users = JsonUtils.fromJson(data, new TypeToken<List<User>>() {
            }.getType());
            if (users != null && users.size() > 0) {
                userAdapter.setData(users, banners);
                userAdapter.notifyDataSetChanged();
            }
        }
        // The request is sent whether or not the cache had data.
        requestOnlineUsers();
    }
}
