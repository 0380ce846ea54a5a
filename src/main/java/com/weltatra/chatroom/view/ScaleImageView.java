/*
 * Image view that scales itself to 1.4x over 100 ms when pressed and back to 1x over 800 ms on
 * release or cancel. It returns false so click handling still receives the touch.
 */
package com.weltatra.chatroom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class ScaleImageView extends AppCompatImageView implements View.OnTouchListener {
    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The view is its own touch listener, so any later setOnTouchListener call replaces the
        // scaling.
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                animate().scaleX(1.4f).scaleY(1.4f).setDuration(100).start();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                animate().scaleX(1f).scaleY(1f).setDuration(800).start();
                break;
        }
        return false;
    }
}
