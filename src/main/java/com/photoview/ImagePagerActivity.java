/*
 * A full-screen viewer that pages through the image URLs or local paths passed in the Intent and
 * starts on the requested page. Each page is an ImageView made on demand, filled by Glide and
 * removed when the pager drops it. A page listener and the first call in initView keep the
 * "n/total" label on the page shown, so urls must be set before the adapter is attached.
 */
package com.photoview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.live.heyoar.R;
import com.weltatra.yizhiliao.base.BaseActivity;

/**
 * Full-screen image viewer: pages through the "image_urls" extra (URLs or local paths), starting at
 * "image_index", with a "n/total" line.
 */
public class ImagePagerActivity extends BaseActivity {
    private String[] urls;
    private TextView indicatorTv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_pager;
    }

    @Override
    protected void initView() {
        // A missing extra becomes an empty array, so the pager has no pages and the label stays
        // blank instead of a null dereference.
        urls = getIntent().getStringArrayExtra("image_urls");
        if (urls == null) {
            urls = new String[0];
        }
        indicatorTv = findViewById(R.id.indicatorTv);
        ViewPager pager = findViewById(R.id.imagePager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's key object is its ImageView itself, so the pager matches views to
                // pages by identity.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Glide.with on the activity ties the load to the activity's lifecycle; the same
                // string works for a URL or a local file path.
                Glide.with(ImagePagerActivity.this).load(urls[position]).into(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // The object removed is the ImageView that instantiateItem returned for this page.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        int index = getIntent().getIntExtra("image_index", 0);
        pager.setCurrentItem(index);
        // Called directly so the label is right before the user swipes; with index 2 of 5 images
        // it reads "3/5".
        showIndicator(index);
    }

    private void showIndicator(int position) {
        // Positions are zero-based and the label is one-based, so page 0 of 4 shows "1/4".
        indicatorTv.setText(urls.length == 0 ? "" : (position + 1) + "/" + urls.length);
    }
}
