package com.weltatra.yizhiliao.activity;

import android.app.Activity;
import android.widget.TextView;

import com.live.heyoar.R;

/**
 * The plain top bar of the simple screens (layout title_bar_simple): its back image closes the
 * screen and its text shows the title.
 */
public final class TitleBar {
    private TitleBar() {
    }

    public static void init(final Activity activity, CharSequence title) {
        ((TextView) activity.findViewById(R.id.top_bar_titleTv)).setText(title);
        activity.findViewById(R.id.top_bar_backImg).setOnClickListener(v -> activity.finish());
    }
}
