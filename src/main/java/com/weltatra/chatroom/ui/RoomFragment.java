package com.weltatra.chatroom.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.base.BaseFragment;
import com.weltatra.yizhiliao.view.SwipyRefreshLayout;

/**
 * Base for room list screens with a refresh layout and a list. Subclasses must override all four
 * hooks below.
 */
public abstract class RoomFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener {

    @BindView(R.id.swipyRefreshLayout)
    SwipyRefreshLayout swipyRefreshLayout;
    @BindView(R.id.list_view)
    ListView list_view;

    /**
     * Each default throws AbstractMethodError, so a subclass that skips an override fails when
     * that hook is reached.
     */
    protected int LayoutId() {
        throw new AbstractMethodError();
    }

    protected void InitView(View view, Bundle savedInstanceState) {
        throw new AbstractMethodError();
    }

    protected void logic() {
        throw new AbstractMethodError();
    }

    protected void initListener() {
        throw new AbstractMethodError();
    }
}
