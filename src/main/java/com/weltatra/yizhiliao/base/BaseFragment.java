/*
 * Gives fragments a main-thread handler that is cleared on destroy, plus small helpers for toasts
 * and opening screens. Subclasses supply the layout and the three set-up steps that onCreateView
 * runs after binding. doHandler and onClick are no-ops until a subclass overrides them.
 */
package com.weltatra.yizhiliao.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.weltatra.yizhiliao.handler.MessageHandler;
import com.weltatra.yizhiliao.handler.WeakHandler;

/**
 * Base of the app's fragments. onCreateView inflates LayoutId(), binds the views, then runs
 * InitView, logic and initListener in that order. Messages sent to handler reach doHandler on the
 * main thread.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, MessageHandler {

    /**
     * Public, so other code can post to this fragment. onDestroy clears its queue.
     */
    public Handler handler = new WeakHandler<>(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutId(), container, false);
        ButterKnife.bind(this, view);
        InitView(view, savedInstanceState);
        logic();
        initListener();
        return view;
    }

    @Override
    public void onDestroy() {
        // Pending messages and runnables are dropped, so doHandler is not called after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected abstract int LayoutId();

    protected abstract void InitView(View view, Bundle savedInstanceState);

    protected abstract void logic();

    protected abstract void initListener();

    @Override
    public void doHandler(Message msg) {
    }

    @Override
    public void onClick(View v) {
    }

    public void showFgToast(String text) {
        // Unlike BaseActivity.showToast, this does not skip empty text.
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    public void intentActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    /**
     * Opens a screen with data as its "intend_data" extra.
     */
    public void intentActivity(Class<?> cls, String data) {
        // The same extra key as BaseActivity.openActivity, so target screens read both the same
        // way.
        Intent intent = new Intent(getActivity(), cls);
        intent.putExtra("intend_data", data);
        startActivity(intent);
    }
}
