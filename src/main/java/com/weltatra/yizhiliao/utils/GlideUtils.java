/*
 * Wraps Glide requests tied to each ImageView's lifecycle, each with its own placeholder, crop and
 * transform settings.
 */
package com.weltatra.yizhiliao.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.live.heyoar.R;

/**
 * Image loading through Glide.
 */
public class GlideUtils {

    /**
     * Square pixel size the background is decoded to before the view scales it up.
     */
    private static final int BLUR_SIZE = 24;

    /**
     * A round avatar, with the default avatar while loading and on failure.
     */
    public static void loadAvatar(String url, ImageView view) {
        Glide.with(view).load(url).placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar)
                .circleCrop().into(view);
    }

    /**
     * A URL, Uri or drawable resource id, as is.
     */
    public static void loadImage(Object model, ImageView view) {
        Glide.with(view).load(model).into(view);
    }

    public static void loadImage(String url, ImageView view, int placeholder) {
        Glide.with(view).load(url).placeholder(placeholder).error(placeholder).into(view);
    }

    /**
     * Fills the view, cropping what does not fit, blurred: a copy BLUR_SIZE pixels across is
     * stretched over the view.
     */
    public static void loadBackground(String url, ImageView view) {
        // override(24) with centerCrop yields a 24x24 image that the ImageView enlarges, which
        // gives the soft blurred look.
        Glide.with(view).load(url).override(BLUR_SIZE).centerCrop().into(view);
    }

    /**
     * Cropped to the view, with corners rounded by radiusDp.
     */
    public static void loadRound(String url, int radiusDp, ImageView view, int placeholder) {
        Glide.with(view).load(url).placeholder(placeholder).error(placeholder)
                .transform(new CenterCrop(), new RoundedCorners(DensityUtils.dp2px(view.getContext(), radiusDp)))
                .into(view);
    }

    public static void clearImage(ImageView view) {
        // Cancels any pending load into the view and frees the resource it showed.
        Glide.with(view).clear(view);
    }
}
