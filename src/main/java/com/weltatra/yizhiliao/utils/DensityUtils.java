/*
 * Multiplies dp by the display density and rounds, e.g. 10 dp at density 2.75 is 27.5, giving 28
 * px.
 */
package com.weltatra.yizhiliao.utils;

import android.content.Context;

/**
 * dp to pixels for the screen's density.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
