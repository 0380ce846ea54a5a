/*
 * Copies at most MAX_SHOWN of the given broadcasters and shows their names and avatars in a grid.
 * The follow button sends one follow request per shown broadcaster, then closes the dialog. The
 * "first_follow" preference is set to false as soon as the dialog is shown, whether or not anyone
 * is followed.
 */
package com.weltatra.yizhiliao.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ImageView;

import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.adapter.CommonAdapter;
import com.weltatra.yizhiliao.adapter.ViewHolder;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.utils.GlideUtils;
import com.weltatra.yizhiliao.utils.PrefsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run suggestion shown over the hot list: the first few broadcasters, followed all at once with
 * one button. Showing it clears the "first_follow" flag so it comes only once.
 */
public class FollowGuideDialog extends Dialog {
    private static final int MAX_SHOWN = 6;
    private final List<Broadcaster> broadcasters;

    public FollowGuideDialog(Activity activity, int theme, List<Broadcaster> list) {
        super(activity, theme);
        // The copy keeps the dialog's list apart from later changes to the caller's list. A list
        // of 3 gives all 3, a list of 10 gives the first 6, and an empty list gives an empty grid.
        broadcasters = new ArrayList<>(list.subList(0, Math.min(MAX_SHOWN, list.size())));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_follow_guide);
        GridView gridView = findViewById(R.id.grid_anchors);
        gridView.setAdapter(new CommonAdapter<Broadcaster>(getContext(), broadcasters, R.layout.item_follow_guide) {
            @Override
            public void convert(ViewHolder holder, Broadcaster item, int position) {
                holder.setText(R.id.txt_nickname, item.getNickname());
                GlideUtils.loadAvatar(item.getPortrait(), (ImageView) holder.getView(R.id.view_avatar));
            }
        });
        findViewById(R.id.img_close).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_follow).setOnClickListener(v -> {
            for (Broadcaster broadcaster : broadcasters) {
                // Requests go out one after another, each with a plain HttpCallback, and the
                // dialog is dismissed right after sending them, without waiting for replies.
                ApiClient.getInstance().follow(broadcaster.getUid(), 1, new HttpCallback());
            }
            dismiss();
        });
    }

    @Override
    public void show() {
        super.show();
        PrefsManager.getInstance().putBoolean("first_follow", false);
    }
}
