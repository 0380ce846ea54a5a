package com.weltatra.yizhiliao.view;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.model.gift.GiftManager;

/**
 * A stand-alone gift picker view: the app's gift pages with their dots and the balance, run by a
 * GiftManager. A tapped gift is reported by its index in the app's gift list. The call screens
 * create one but show their own panel, which their base class runs.
 */
public class GiftPanel extends LinearLayout {

    public interface OnGiftClickListener {
        void onGiftClick(int position);
    }

    private final GiftManager giftManager;

    public GiftPanel(Context context) {
        super(context);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        ViewPager pager = new ViewPager(context);
        LinearLayout dots = new LinearLayout(context);
        TextView balance = new TextView(context);
        addView(pager, LayoutParams.MATCH_PARENT, (int) (200 * density));
        addView(dots, LayoutParams.MATCH_PARENT, (int) (16 * density));
        addView(balance, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        giftManager = new GiftManager((Activity) context);
        // The panel has no recharge button.
        giftManager.setLayoutResource(pager, dots, balance, null);
        giftManager.setGiftsData(MyApplication.getInstance().getGifts());
    }

    public void setOnGiftClickListener(OnGiftClickListener listener) {
        giftManager.setiGridViewClickListener(gift ->
                listener.onGiftClick(MyApplication.getInstance().getGifts().indexOf(gift)));
    }
}
