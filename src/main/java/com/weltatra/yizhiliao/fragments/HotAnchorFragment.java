/*
 * Shows a list of hot broadcasters, with the first three also drawn in a header of three name and
 * portrait slots. loadHotList either reuses a cached list saved less than two minutes ago or calls
 * requestHotList, whose callback posts code 101 or 104 to handler. doHandler then parses the reply
 * on the handler's thread. It replaces or appends to broadcasters according to isTopRefresh, gives
 * the list to the adapter, rebinds the header and refreshes the cache. A top pull resets to page 0
 * and requests again, while a bottom pull only switches to append mode and hides the spinner.
 */
package com.weltatra.yizhiliao.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.adapter.AnchorAdapter;
import com.weltatra.yizhiliao.activity.VideoViewPlayActivity;
import com.weltatra.yizhiliao.base.BaseFragment;
import com.weltatra.yizhiliao.entity.BannersEntity;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.dialog.FollowGuideDialog;
import com.weltatra.yizhiliao.task.BroadcasterCacheTask;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.model.RecycleViewGridManager;
import com.weltatra.yizhiliao.result.HotResult;
import com.weltatra.yizhiliao.result.SimpleInfoResult;
import com.weltatra.yizhiliao.utils.DialogUtil;
import com.weltatra.yizhiliao.utils.GlideUtils;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.LogUtils;
import com.weltatra.yizhiliao.utils.PrefsManager;
import com.weltatra.yizhiliao.utils.StorageUtil;
import com.weltatra.yizhiliao.view.RefreshDirection;
import com.weltatra.yizhiliao.view.SwipyRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HotAnchorFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private AnchorAdapter anchorAdapter;
    private RecycleViewGridManager gridManager;
    SwipyRefreshLayout refreshLayout;
    TextView firstNickname, secondNickname, thirdNickname;
    ImageView firstBg, secondBg, thirdBg;
    private List<Broadcaster> broadcasters = new ArrayList<>();
    private List<BannersEntity> banners = new ArrayList<>();
    /**
     * Read when code 101 arrives: true replaces broadcasters with the reply and rewrites the
     * cache, false appends the reply to the current list.
     */
    private boolean isTopRefresh = true;//顶部刷新区分值
    private int pageIndex = 0;
    /**
     * Only forwards the network result: the raw JSON goes to doHandler as code 101, and a failure
     * goes as code 104, which just dismisses the loading dialog.
     */
    HttpCallback hotListCallback = new HttpCallback() {
        @Override
        public void onFailure(Map<String, ?> errorMap) {
            handler.sendEmptyMessage(104);
        }

        @Override
        public void onSuccess(String result) {
            handler.obtainMessage(101, result).sendToTarget();
        }
    };


    /**
     * Makes no request; it only puts later 101 results into append mode and hides the bottom
     * spinner after 300 ms.
     */
    private void stopLoadMore() {
        isTopRefresh = false;
        handler.postDelayed(() -> refreshLayout.setRefreshing(false), 300);
    }

    private void refreshHotList() {
        isTopRefresh = true;
        // Page 0 together with isTopRefresh set to true makes the reply replace the list instead
        // of being appended to it.
        pageIndex = 0;
        requestHotList();
        // The spinner is hidden after 300 ms whether or not the reply has come back; the loading
        // dialog shown by requestHotList stays until doHandler dismisses it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 300);
    }


    @Override
    protected int LayoutId() {
        return R.layout.onlineanchor_frg_new;
    }

    @Override
    protected void InitView(View contentView, Bundle savedInstanceState) {
        recyclerView = contentView.findViewById(R.id.swipe_target);
        refreshLayout = contentView.findViewById(R.id.swipyRefreshLayout);
        firstNickname = contentView.findViewById(R.id.tv_first_nickname);
        secondNickname = contentView.findViewById(R.id.tv_second_nickname);
        thirdNickname = contentView.findViewById(R.id.tv_three_nickname);
        firstBg = contentView.findViewById(R.id.iv_first_bg);
        secondBg = contentView.findViewById(R.id.iv_second_bg);
        thirdBg = contentView.findViewById(R.id.iv_three_bg);

    }

    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            case 101://热门数据返回
                String json = (String) msg.obj;
                // Dismissed before parsing, so a reply that throws below still closes the dialog.
                DialogUtil.dismissLoading();
                // Size before any append, used below to scroll to the first new rows.
                int srcCount = broadcasters.size();
                try {
                    HotResult response = JsonUtils.fromJson(json, HotResult.class);
                    if (response != null && response.getResult() == 0) {
                        //填充数据到对应的recycleview item表示
                        List<Broadcaster> mbroadcasters = response.getData().getBroadcasters();
                        if (isTopRefresh) {
                            // A new list object replaces the old one, so the adapter has to be
                            // given it again through setData below.
                            broadcasters = mbroadcasters;
                            // The follow guide is offered on each top refresh while the
                            // "first_follow" preference reads true.
                            boolean showDialog = PrefsManager.getInstance().getBoolean("first_follow");
                            if (showDialog) {
                                new FollowGuideDialog(getActivity(), R.style.dialog, mbroadcasters).show();
                            }
                            // Saves the list and the time it was saved; loadHotList reuses them
                            // for 120 seconds.
                            StorageUtil.writeFile("index_hot", JsonUtils.toJson(mbroadcasters), 0);
                            PrefsManager.getInstance().putLong("index_time_hot", System.currentTimeMillis());
                        } else {
                            broadcasters.addAll(mbroadcasters);
                        }
                        anchorAdapter.setData(broadcasters, banners);
                        bindTopAnchors();
                        anchorAdapter.notifyDataSetChanged();
                        try {
                            if (!isTopRefresh) {
                                //有新数据
                                if (mbroadcasters.size() > 2) {
                                    recyclerView.scrollToPosition(srcCount + 2);
                                } else {
                                    recyclerView.scrollToPosition(broadcasters.size() - 1);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        //保存数据为缓存
                        SimpleInfoResult infoResult = JsonUtils.fromJson(json, SimpleInfoResult.class);
                        if (infoResult != null) {
                            new BroadcasterCacheTask(infoResult.getData().getBroadcasters()).execute("");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 104:
                DialogUtil.dismissLoading();
                break;
        }

    }

    @Override
    protected void initListener() {
        anchorAdapter.setOnItemClickListener(new AnchorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Ignores taps while there is no list, such as before the first load.
                if (broadcasters == null || broadcasters.size() == 0) {
                    return;
                }
                // The header shows entries 0 to 2, so row position maps to entry position + 3.
                openVideoPlay(null, null, broadcasters.get(position + 3));
            }
        });
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(RefreshDirection direction) {
                // Only a top pull reloads; any other direction goes to stopLoadMore.
                if (direction == RefreshDirection.TOP) {
                    refreshHotList();
                } else {
                    stopLoadMore();
                }
            }
        });

    }

    @Override
    protected void logic() {
        setupRecycler();
    }


    @Override
    public void onClick(View v) {

    }


    /**
     * Fills as many of the three header slots as there are entries and empties the others. The
     * click listeners read broadcasters when clicked, so a later refresh changes their target.
     */
    private void bindTopAnchors() {
        clearTopAnchor(firstNickname, firstBg);
        clearTopAnchor(secondNickname, secondBg);
        clearTopAnchor(thirdNickname, thirdBg);
        if (broadcasters != null && broadcasters.size() > 0) {
            firstNickname.setText(broadcasters.get(0).getNickname());
            GlideUtils.loadImage(broadcasters.get(0).getPortrait(), firstBg);
            firstBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openVideoPlay(null, null, broadcasters.get(0));
                }
            });

            if (broadcasters.size() >= 2) {
                secondNickname.setText(broadcasters.get(1).getNickname());
                GlideUtils.loadImage(broadcasters.get(1).getPortrait(), secondBg);
                secondBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openVideoPlay(null, null, broadcasters.get(1));
                    }
                });
            }
            if (broadcasters.size() >= 3) {
                thirdNickname.setText(broadcasters.get(2).getNickname());
                GlideUtils.loadImage(broadcasters.get(2).getPortrait(), thirdBg);
                thirdBg.setOnClickListener(view ->
                        openVideoPlay(null, null, broadcasters.get(2)));
            }
        }
    }

    /**
     * Resets the text, the image and the click listener of one slot, so a slot left empty opens
     * nothing when tapped.
     */
    private void clearTopAnchor(TextView nickname, ImageView bg) {
        nickname.setText("");
        bg.setImageDrawable(null);
        bg.setOnClickListener(null);
    }

    private void setupRecycler() {
        gridManager = new RecycleViewGridManager(getActivity(), 2);
        gridManager.setScrollEnabled(true);
        recyclerView.setLayoutManager(gridManager);
        // Set last, so the rows are laid out by this linear manager.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter starts with the current list object; later results reach it through setData.
        anchorAdapter = new AnchorAdapter(getContext(), broadcasters);
        recyclerView.setAdapter(anchorAdapter);
    }

    private void requestHotList() {
        // Asks for page pageIndex with a page size of 200, and the reply arrives in
        // hotListCallback.
        ApiClient.getInstance().getHotList(pageIndex, 200, hotListCallback);
        // The dialog is shown only while the fragment is attached, since it needs the activity.
        if (isAdded())
            DialogUtil.showLoading(getActivity());
    }

    public void loadHotList() {
        LogUtils.debug("加载 ", "hot 缓存");
        // Loads from the top again, also after a bottom pull set append mode.
        isTopRefresh = true;
        pageIndex = 0;
        String cache_data = StorageUtil.readFile("index_hot");
        long record = PrefsManager.getInstance().getLong("index_time_hot");
        // The cache counts only when it is non-empty and was saved less than 120,000 ms ago, e.g.
        // a copy 90 s old is used and one 150 s old triggers a request.
        if (cache_data != null && !TextUtils.isEmpty(cache_data) && record > 0 && System.currentTimeMillis() - record < 120 * 1000) {
            // Replaces the list with the cached one; no loading dialog, follow guide or cache
            // rewrite happens on this path.
            broadcasters = JsonUtils.fromJson(cache_data,
                    new TypeToken<List<Broadcaster>>() {
                    }.getType());
            if (broadcasters != null && broadcasters.size() > 0) {
                anchorAdapter.setData(broadcasters, banners);
                bindTopAnchors();
                anchorAdapter.notifyDataSetChanged();
            } else {
                // A cache that parses to null or to an empty list falls back to the network.
                requestHotList();
            }
        } else {
            requestHotList();
        }
    }


    /**
     * Every caller here passes null for the play URL and the thumbnail, so the player gets the
     * broadcaster, serialized under "broadcaster", plus two null extras.
     */
    private void openVideoPlay(String playurl, String thumb, Broadcaster broadcaster) {
        Intent intent = new Intent(getActivity(), VideoViewPlayActivity.class);
        intent.putExtra("intend_data", playurl);
        intent.putExtra("thumbnail", thumb);
        Bundle bundle = new Bundle();
        bundle.putSerializable("broadcaster", broadcaster);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
