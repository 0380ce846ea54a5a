/*
 * An empty LinearLayout that only stores the listener it is given.
 */
package com.weltatra.yizhiliao.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The gift picker view the call screens create and hand a listener. They never show it (the gift
 * panel they show is the one their base class runs), so it holds no pages and its listener is
 * never called.
 */
public class GiftPanel extends LinearLayout {

    /**
     * Callback taking the index of the chosen gift.
     */
    public interface OnGiftClickListener {
        void onGiftClick(int position);
    }

    private OnGiftClickListener listener;

    public GiftPanel(Context context) {
        super(context);
    }

    /**
     * Replaces any earlier listener; null clears it.
     */
    public void setOnGiftClickListener(OnGiftClickListener listener) {
        this.listener = listener;
    }
}
