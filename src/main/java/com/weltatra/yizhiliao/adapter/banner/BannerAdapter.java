/*
 * Pages banner images in a ViewPager and keeps a row of indicator dots in step with the current
 * page. setData replaces the list, makes the pager rebuild its pages, redraws one dot per banner
 * and dims every dot except the current one. The pager calls instantiateItem and destroyItem to
 * create and remove each ImageView, which loads its cover and reports taps with its position.
 * onPageSelected, reached as the pager's page change listener, moves the highlight as the user
 * swipes.
 */
package com.weltatra.yizhiliao.adapter.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.weltatra.yizhiliao.entity.BannersEntity;
import com.weltatra.yizhiliao.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Image banner pager: one picture (the banner's cover) per page at the given size, with one
 * indicator dot per banner that follows the current page. Register it with the pager as its page
 * change listener too.
 */
public class BannerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    public interface BannerClickListener {
        void onBannerClick(View v, int position);
    }

    private final Context context;
    private final ViewPager viewPager;
    private final LinearLayout indicators;
    private final int width;
    private final int height;
    /**
     * The adapter keeps its own copy, so changes to the caller's list do not reach the pager until
     * setData is called again.
     */
    private final List<BannersEntity> banners = new ArrayList<>();
    private BannerClickListener listener;

    public BannerAdapter(Context context, ViewPager viewPager, LinearLayout indicators, int width, int height) {
        this.context = context;
        this.viewPager = viewPager;
        this.indicators = indicators;
        this.width = width;
        this.height = height;
    }

    /**
     * Null counts as an empty list. The order matters: the dots must exist before onPageSelected
     * can set their opacity.
     */
    public void setData(List<BannersEntity> list) {
        banners.clear();
        if (list != null) {
            banners.addAll(list);
        }
        notifyDataSetChanged();
        indicators.removeAllViews();
        // A 7dp dot in pixels. At density 3 this is 21px, with 10px (21 / 2) of margin on each
        // side.
        int size = (int) (7 * context.getResources().getDisplayMetrics().density);
        // A single banner gets no dot.
        int dots = banners.size() > 1 ? banners.size() : 0;
        for (int i = 0; i < dots; i++) {
            ShapeDrawable dot = new ShapeDrawable(new OvalShape());
            dot.getPaint().setColor(Color.WHITE);
            View dotView = new View(context);
            dotView.setBackground(dot);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            indicators.addView(dotView, params);
        }
        // Shows the right highlight at once rather than waiting for the next swipe; with no dots
        // the loop does nothing.
        onPageSelected(viewPager.getCurrentItem());
    }

    public void setOnBannerClickListener(BannerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Marks every page as stale, so notifyDataSetChanged makes the pager destroy and recreate
        // its pages and new covers are loaded.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page object is the ImageView itself, as instantiateItem returns it.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        GlideUtils.loadImage(banners.get(position).getCover(), imageView);
        // The position is fixed when the page is created. This stays correct because every data
        // change recreates all pages.
        imageView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBannerClick(v, position);
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < indicators.getChildCount(); i++) {
            // The current page's dot is fully opaque and the rest are at 40%; a position beyond
            // the dot count leaves every dot dimmed.
            indicators.getChildAt(i).setAlpha(i == position ? 1f : 0.4f);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
