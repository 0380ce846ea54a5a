/*
 * Builds and drives the gift panel. setLayoutResource must run before setGiftsData, which uses the
 * pager and dots layout it stores. setGiftsData splits the list into one GiftGridAdapter per page
 * of eight, installs a fresh pager adapter and rebuilds the dots. Taps go through select, which
 * marks the gift in every page's adapter and hands it to the listener. release drops the listener,
 * the page-change listener and the adapters.
 */
package com.weltatra.yizhiliao.model.gift;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.entity.Gifts;

import java.util.ArrayList;
import java.util.List;

import app.chat.adapter.GiftGridAdapter;

/**
 * The gift panel of the private chat: the gift list in pages of eight in a pager with one dot per
 * page, and the user's balance. A tapped gift is highlighted and handed to the listener. The
 * recharge button beside the balance is wired by the chat screen.
 */
public class GiftManager {

    public interface OnGiftClickListener {
        void onGiftClick(Gifts gift);
    }

    private static final int PAGE_SIZE = 8;

    private final Activity activity;
    /**
     * A private copy of the caller's list, so later changes to that list do not reach the panel.
     * Every page adapter shares this same list.
     */
    private final List<Gifts> gifts = new ArrayList<>();
    private final List<GiftGridAdapter> pageAdapters = new ArrayList<>();
    private ViewPager pager;
    private LinearLayout dots;
    private OnGiftClickListener listener;
    /**
     * Kept as one field so release can remove exactly the object that was added.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            showDot(position);
        }
    };

    public GiftManager(Activity activity) {
        this.activity = activity;
    }

    public void setLayoutResource(ViewPager pager, LinearLayout dots, TextView balance, TextView charge) {
        this.pager = pager;
        this.dots = dots;
        pager.addOnPageChangeListener(pageListener);
        // The balance is read only once, here. With no user info the text stays as the layout set
        // it.
        if (MyApplication.getUserInfo() != null) {
            balance.setText(String.valueOf(MyApplication.getUserInfo().getDeposit()));
        }
    }

    public void setiGridViewClickListener(OnGiftClickListener listener) {
        this.listener = listener;
    }

    public void setGiftsData(List<Gifts> list) {
        gifts.clear();
        if (list != null) {
            gifts.addAll(list);
        }
        pageAdapters.clear();
        // Page count is the size divided by eight, rounded up. For example, 17 gifts give pages 0,
        // 1 and 2 (0, 8 and 16 are below 17, and 24 is not). An empty list gives no pages and no
        // dots.
        for (int page = 0; page * PAGE_SIZE < gifts.size(); page++) {
            // Each adapter gets the whole list plus its page number, not a sublist.
            pageAdapters.add(new GiftGridAdapter(activity, gifts, page));
        }
        // A new adapter on every call makes the pager rebuild its pages for the new page count.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageAdapters.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                GridView grid = new GridView(activity);
                // Four columns, so a full page of eight is two rows.
                grid.setNumColumns(PAGE_SIZE / 2);
                grid.setAdapter(pageAdapters.get(position));
                // The item id is used rather than the grid position because it is the gift's index
                // in the whole list. For example, the second gift on page 1 has id 9, not position
                // 1.
                grid.setOnItemClickListener((parent, view, index, id) -> select((int) id));
                container.addView(grid);
                return grid;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        dots.removeAllViews();
        // Converts 6 dp to pixels. At density 2 that is a 12 px dot with 6 px margins on each
        // side.
        int size = (int) (6 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < pageAdapters.size(); i++) {
            ShapeDrawable dot = new ShapeDrawable(new OvalShape());
            dot.getPaint().setColor(Color.WHITE);
            View dotView = new View(activity);
            dotView.setBackground(dot);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            dots.addView(dotView, params);
        }
        // Highlights the first dot. With no pages there are no dots and the loop does nothing.
        showDot(0);
    }

    /** index is the gift's place in the whole list (the grid item id). */
    private void select(int index) {
        // Every page adapter is updated, so a selection made earlier on another page is replaced
        // as well.
        for (GiftGridAdapter adapter : pageAdapters) {
            adapter.setSelectedPosition(index);
            adapter.notifyDataSetChanged();
        }
        if (listener != null) {
            // The index points into the same gifts list the adapters show, so it picks the tapped
            // gift.
            listener.onGiftClick(gifts.get(index));
        }
    }

    private void showDot(int page) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            // The current page's dot is fully opaque and the others are at 35 % alpha.
            dots.getChildAt(i).setAlpha(i == page ? 1f : 0.35f);
        }
    }

    /**
     * After release, the panel can still be rebuilt by calling setGiftsData again, which creates
     * new page adapters.
     */
    public void release() {
        listener = null;
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
        }
        pageAdapters.clear();
    }
}
