/*
 * Shows a member's videos in a three-column grid and opens a player for the tapped one. The
 * fragment and its MediaAdapter share one list, so updateInfo refills that list in place and only
 * has to notify the adapter. updateInfo can run before or after InitView: an early update simply
 * fills the list the adapter is later built on.
 */
package com.weltatra.yizhiliao.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.activity.VideoViewPlayActivity;
import com.weltatra.yizhiliao.adapter.MediaAdapter;
import com.weltatra.yizhiliao.base.BaseFragment;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.MediaEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The video tab of a member's profile: a grid of the member's videos, filled through updateInfo;
 * a tap plays the video in VideoViewPlayActivity.
 */
public class VideoFragment extends BaseFragment {
    private static final int COLUMNS = 3;
    /**
     * Final and shared with the adapter by reference; assigning a new list instead of clearing
     * this one would leave the adapter showing the old one.
     */
    private final List<MediaEntity> videos = new ArrayList<>();
    private Broadcaster broadcaster;
    private MediaAdapter adapter;

    public static VideoFragment newInstance(Activity activity) {
        return new VideoFragment();
    }

    @Override
    protected int LayoutId() {
        return R.layout.fragment_video;
    }

    @Override
    protected void InitView(View view, Bundle savedInstanceState) {
        RecyclerView grid = view.findViewById(R.id.videoGrid);
        grid.setLayoutManager(new GridLayoutManager(getActivity(), COLUMNS));
        adapter = new MediaAdapter(getActivity(), videos, false, COLUMNS);
        adapter.setOnItemClickListener((MediaAdapter.OnItemClickListener) this::play);
        grid.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void logic() {
    }

    public void updateInfo(Broadcaster broadcaster) {
        this.broadcaster = broadcaster;
        // Clearing first means a null broadcaster or a null video list leaves an empty grid, not
        // the previous member's videos.
        videos.clear();
        if (broadcaster != null && broadcaster.getVideos() != null) {
            videos.addAll(broadcaster.getVideos());
        }
        // adapter is null before InitView; the refilled list is picked up when the adapter is
        // created on it.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void play(int position) {
        MediaEntity video = videos.get(position);
        Intent intent = new Intent(getActivity(), VideoViewPlayActivity.class);
        intent.putExtra("intend_data", video.getUrl());
        intent.putExtra("thumbnail", video.getCover());
        // Broadcaster is Serializable, which lets it ride in the Intent along with the URL and
        // cover.
        intent.putExtra("broadcaster", broadcaster);
        startActivity(intent);
    }
}
