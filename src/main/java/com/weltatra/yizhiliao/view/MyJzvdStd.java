/*
 * Adds three optional listeners to the player's prepared, auto-complete and error hooks. Each
 * override lets the base player handle the state first and reports afterwards, so a listener sees
 * the state already updated.
 */
package com.weltatra.yizhiliao.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

import com.weltatra.yizhiliao.listener.VideoStateListener;

/**
 * The standard JZVideo player that also reports when the video is prepared, has played to the end
 * or has failed, with the playing URL and the current screen mode.
 */
public class MyJzvdStd extends JzvdStd {

    private VideoStateListener preparedListener;
    private VideoStateListener completionListener;
    private VideoStateListener errorListener;

    public MyJzvdStd(Context context) {
        super(context);
    }

    public MyJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each setter replaces the earlier listener for its event; passing null stops those reports.
     */
    public void setOnPreparedListener(VideoStateListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(VideoStateListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(VideoStateListener listener) {
        errorListener = listener;
    }

    /**
     * Null listeners are skipped. With no data source the URL passed is null; otherwise
     * String.valueOf turns even a null current URL into the text "null".
     */
    private void report(VideoStateListener listener) {
        if (listener != null) {
            listener.onState(jzDataSource == null ? null : String.valueOf(jzDataSource.getCurrentUrl()), screen);
        }
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        report(preparedListener);
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        report(completionListener);
    }

    @Override
    public void onStateError() {
        super.onStateError();
        report(errorListener);
    }
}
