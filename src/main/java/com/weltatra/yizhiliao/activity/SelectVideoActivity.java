/*
 * Fetches the user's own videos once in initData, shows them in a grid, and returns the tapped
 * item to the caller with RESULT_OK.
 */
package com.weltatra.yizhiliao.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.adapter.MediaAdapter;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.entity.MediaEntity;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.result.MediaResult;
import com.weltatra.yizhiliao.utils.JsonUtils;
import com.weltatra.yizhiliao.utils.PrefsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one of the user's own uploaded videos to send in a chat: the chosen MediaEntity goes back
 * to the caller in the result extra "video".
 */
public class SelectVideoActivity extends BaseActivity {
    /**
     * The same column count is given to the layout manager and the adapter, so cell sizes match
     * the grid.
     */
    private static final int COLUMNS = 3;
    private final List<MediaEntity> videos = new ArrayList<>();
    private MediaAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_video;
    }

    @Override
    protected void initView() {
        initTitleBar(getString(R.string.select_video_title));
        RecyclerView grid = findViewById(R.id.videoGrid);
        grid.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        adapter = new MediaAdapter(this, videos, false, COLUMNS);
        // The cast picks MediaAdapter's position listener, so the index reads straight from
        // videos.
        adapter.setOnItemClickListener((MediaAdapter.OnItemClickListener) position -> {
            Intent data = new Intent();
            data.putExtra("video", videos.get(position));
            setResult(RESULT_OK, data);
            finish();
        });
        grid.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // The list is requested for type "video" and the user's own id, and the reply arrives as
        // 101.
        ApiClient.getInstance().getMediaList("video", PrefsManager.getInstance().getUserId(), true, reply(101));
    }

    @Override
    public void doHandler(Message msg) {
        if (msg.what == 101) {
            MediaResult result = JsonUtils.fromJson((String) msg.obj, MediaResult.class);
            // The result code is not checked: any reply with data replaces the grid.
            if (result != null && result.getData() != null) {
                videos.clear();
                videos.addAll(result.getData());
                adapter.notifyDataSetChanged();
            }
        }
        // The empty view is shown on a network failure or an empty list, and nothing here hides it
        // again.
        if (msg.what == 104 || videos.isEmpty()) {
            findViewById(R.id.emptyTv).setVisibility(View.VISIBLE);
        }
    }
}
