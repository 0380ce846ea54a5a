/*
 * An image button that follows the finger inside its parent once a touch has moved past the system
 * touch slop. A drag cancels the press, so it never ends in a click, and on release the button
 * slides to the nearer side edge. A touch that stays within the slop falls through to the
 * ImageView's own handling and clicks as usual.
 */
package com.weltatra.chatroom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Floating image button that the user can drag anywhere inside its parent. On release it slides to
 * the nearer side edge; a touch that did not move is an ordinary click.
 */
public class DragFloatActionButton extends AppCompatImageView {

    /**
     * The distance in pixels a finger must move before the touch counts as a drag.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View parent = (View) getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Screen coordinates are used because the view moves under the finger, which would
                // skew coordinates taken relative to the view.
                downX = lastX = event.getRawX();
                downY = lastY = event.getRawY();
                dragging = false;
                // Keeps a scrolling parent from taking over the gesture while the button is
                // pressed.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // The slop is measured as a straight-line distance from the down point, so a
                // diagonal move counts too.
                if (!dragging && Math.hypot(event.getRawX() - downX, event.getRawY() - downY) > touchSlop) {
                    dragging = true;
                    // Cancels the press so that the drag does not end in a click.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    // Moves by the change since the last event and keeps the button inside the
                    // parent: parent width 1080 and button width 150 allow x from 0 to 930.
                    setX(Math.max(0, Math.min(parent.getWidth() - getWidth(), getX() + event.getRawX() - lastX)));
                    setY(Math.max(0, Math.min(parent.getHeight() - getHeight(), getY() + event.getRawY() - lastY)));
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Chooses the edge by the button's centre: x 400 and width 150 give a centre
                    // of 475, below 540 in a parent 1080 wide, so it goes to 0.
                    float edgeX = getX() + getWidth() / 2f < parent.getWidth() / 2f ? 0 : parent.getWidth() - getWidth();
                    animate().x(edgeX).setDuration(200).start();
                    // The release is consumed here, so the ImageView never sees it and no click
                    // follows a drag.
                    return true;
                }
                break;
        }
        // Touches that never became a drag go to the ImageView, which gives the usual press and
        // click.
        return super.onTouchEvent(event);
    }
}
