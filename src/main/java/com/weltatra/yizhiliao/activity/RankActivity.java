/*
 * Draws the passed broadcaster's leaderboard as numbered avatar rows, with an empty view when
 * there is none.
 */
package com.weltatra.yizhiliao.activity;

import android.widget.ImageView;
import android.widget.ListView;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.adapter.CommonAdapter;
import com.weltatra.yizhiliao.adapter.ViewHolder;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.LeaderboardArr;
import com.weltatra.yizhiliao.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A broadcaster's leaderboard: the users of the "broadcaster" extra's leaderboard list, in rank
 * order.
 */
public class RankActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rank;
    }

    @Override
    protected void initView() {
        initTitleBar(getString(R.string.self_ranking));
        Broadcaster broadcaster = (Broadcaster) getIntent().getSerializableExtra("broadcaster");
        List<LeaderboardArr> ranks = new ArrayList<>();
        // A missing extra or a missing list leaves ranks empty, and the ListView then shows
        // emptyTv.
        if (broadcaster != null && broadcaster.getLeaderboardArrs() != null) {
            ranks.addAll(broadcaster.getLeaderboardArrs());
        }
        ListView listView = findViewById(R.id.rankList);
        listView.setEmptyView(findViewById(R.id.emptyTv));
        listView.setAdapter(new CommonAdapter<LeaderboardArr>(this, ranks, R.layout.item_rank) {
            @Override
            public void convert(ViewHolder viewHolder, LeaderboardArr item, int position) {
                // The rank is position + 1, so the first row shows 1. Order comes only from the
                // list as stored on the broadcaster.
                viewHolder.setText(R.id.rankTv, String.valueOf(position + 1));
                GlideUtils.loadAvatar(item.getPortrait(), (ImageView) viewHolder.getView(R.id.img_avatar));
            }
        });
    }
}
