/*
 * Connects a VideoViewPlayActivity to its inflated layout through ButterKnife. The constructor
 * looks up each required view by id, stores typed references in the activity's fields and attaches
 * a debounced click listener that forwards to the activity's single onClick. The views that get
 * listeners are also kept in this object so unbind can later detach those listeners. Construction
 * must come before unbind, and unbind may run only once; afterwards the activity's view fields are
 * null.
 */
package com.weltatra.yizhiliao.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.view.MyJzvdStd;

public class VideoViewPlayActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind call is detected.
     */
    private VideoViewPlayActivity target;

    /**
     * This field and the eight that follow keep each view that got a click listener, including
     * three views with no field in the activity, so unbind can remove the listeners.
     */
    private View btnCloseView;

    private View btnCallView;

    private View avatarImgView;

    private View imgLikeView;

    private View rankingListView;

    private View btnReplayView;

    private View videoChatLayoutView;

    private View messageLayoutView;

    private View btnReportView;

    /**
     * A missing id or a wrong view type makes the ButterKnife Utils lookups throw, with the quoted
     * description naming the field or method in the message. A layout without one of these ids
     * therefore fails here, at bind time.
     */
    public VideoViewPlayActivity_ViewBinding(final VideoViewPlayActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView returns a plain View, and the next line casts it, so one lookup serves
        // both the typed field and the click listener.
        view = Utils.findRequiredView(source, R.id.btn_close, "field 'btn_close' and method 'onClick'");
        target.btn_close = Utils.castView(view, R.id.btn_close, "field 'btn_close'", ImageView.class);
        btnCloseView = view;
        // ButterKnife's debouncing listener disables all such listeners after a click until a
        // posted re-enable runs, so a quick double tap reaches doClick once. Every listener here
        // passes the clicked view to target.onClick, which has to tell the views apart by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Views bound with findRequiredViewAsType only get a typed field and no listener.
        target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", MyJzvdStd.class);
        target.progressbar_degree = Utils.findRequiredViewAsType(source, R.id.progressbar_degree, "field 'progressbar_degree'", ProgressBar.class);
        target.ly_loding = Utils.findRequiredViewAsType(source, R.id.ly_loding, "field 'ly_loding'", RelativeLayout.class);
        target.img_bg = Utils.findRequiredViewAsType(source, R.id.img_bg, "field 'img_bg'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.btn_call, "field 'btn_call' and method 'onClick'");
        target.btn_call = Utils.castView(view, R.id.btn_call, "field 'btn_call'", LinearLayout.class);
        btnCallView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.play_finish = Utils.findRequiredViewAsType(source, R.id.play_finish, "field 'play_finish'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.avatarImg, "field 'avatarImg' and method 'onClick'");
        target.avatarImg = Utils.castView(view, R.id.avatarImg, "field 'avatarImg'", ImageView.class);
        avatarImgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.view_info = Utils.findRequiredViewAsType(source, R.id.view_info, "field 'view_info'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.img_like, "field 'img_like' and method 'onClick'");
        target.img_like = Utils.castView(view, R.id.img_like, "field 'img_like'", ImageView.class);
        imgLikeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.txt_like = Utils.findRequiredViewAsType(source, R.id.txt_like, "field 'txt_like'", TextView.class);
        target.memberNameTv = Utils.findRequiredViewAsType(source, R.id.memberNameTv, "field 'memberNameTv'", TextView.class);
        target.view_online = Utils.findRequiredViewAsType(source, R.id.view_online, "field 'view_online'", TextView.class);
        target.view_offline = Utils.findRequiredViewAsType(source, R.id.view_offline, "field 'view_offline'", TextView.class);
        target.view_busy = Utils.findRequiredViewAsType(source, R.id.view_busy, "field 'view_busy'", TextView.class);
        target.priceDescTv = Utils.findRequiredViewAsType(source, R.id.priceDescTv, "field 'priceDescTv'", TextView.class);
        target.memeTv = Utils.findRequiredViewAsType(source, R.id.memeTv, "field 'memeTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.view_ranking_list, "field 'view_ranking_list' and method 'onClick'");
        target.view_ranking_list = Utils.castView(view, R.id.view_ranking_list, "field 'view_ranking_list'", LinearLayout.class);
        rankingListView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.ly_rank = Utils.findRequiredViewAsType(source, R.id.ly_rank, "field 'ly_rank'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_replay, "field 'btn_replay' and method 'onClick'");
        target.btn_replay = Utils.castView(view, R.id.btn_replay, "field 'btn_replay'", LinearLayout.class);
        btnReplayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // videoChat_layout, message_layout and btn_report are only click targets: no activity
        // field is set, and the view is kept only in this binding.
        view = Utils.findRequiredView(source, R.id.videoChat_layout, "method 'onClick'");
        videoChatLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.message_layout, "method 'onClick'");
        messageLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_report, "method 'onClick'");
        btnReportView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Reverses the constructor. It clears the activity's view fields, then removes each stored
     * click listener and drops the stored views.
     */
    @Override
    public void unbind() {
        VideoViewPlayActivity target = this.target;
        // A second call finds target already null and throws, so callers must unbind at most once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btn_close = null;
        target.videoView = null;
        target.progressbar_degree = null;
        target.ly_loding = null;
        target.img_bg = null;
        target.btn_call = null;
        target.play_finish = null;
        target.avatarImg = null;
        target.view_info = null;
        target.img_like = null;
        target.txt_like = null;
        target.memberNameTv = null;
        target.view_online = null;
        target.view_offline = null;
        target.view_busy = null;
        target.priceDescTv = null;
        target.memeTv = null;
        target.view_ranking_list = null;
        target.ly_rank = null;
        target.btn_replay = null;

        // Each listener captures the activity through the final constructor parameter, so removing
        // the listeners stops these views from referring to the activity.
        btnCloseView.setOnClickListener(null);
        btnCloseView = null;
        btnCallView.setOnClickListener(null);
        btnCallView = null;
        avatarImgView.setOnClickListener(null);
        avatarImgView = null;
        imgLikeView.setOnClickListener(null);
        imgLikeView = null;
        rankingListView.setOnClickListener(null);
        rankingListView = null;
        btnReplayView.setOnClickListener(null);
        btnReplayView = null;
        videoChatLayoutView.setOnClickListener(null);
        videoChatLayoutView = null;
        messageLayoutView.setOnClickListener(null);
        messageLayoutView = null;
        btnReportView.setOnClickListener(null);
        btnReportView = null;
    }
}
