/*
 * Builds label chips in code and opens the shared label picker. setTagText clears the row first,
 * so calling it again with new text replaces the chips rather than adding to them.
 */
package com.weltatra.yizhiliao.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.live.heyoar.R;

import app.chat.dialog.LabelPickerDialog;

/**
 * Room labels: shows a comma-separated label string as a row of chips, and opens the label picker
 * over R.array.label_list.
 */
public class TagUtils {
    /**
     * Passed to the picker as the most labels that may be chosen at once.
     */
    private static final int MAX_LABELS = 3;

    public static void setTagText(Context context, LinearLayout layout, String labels) {
        layout.removeAllViews();
        if (TextUtils.isEmpty(labels)) {
            return;
        }
        // 8 dp becomes the side padding of each chip, with 2 dp at top and bottom and a 4 dp gap
        // to the next chip.
        int padding = DensityUtils.dp2px(context, 8);
        // Blank pieces are skipped, so "a,,b ," shows two chips, a and b.
        for (String label : labels.split(",")) {
            if (TextUtils.isEmpty(label.trim())) {
                continue;
            }
            TextView tag = new TextView(context);
            tag.setText(label.trim());
            tag.setTextSize(12);
            tag.setGravity(Gravity.CENTER);
            tag.setTextColor(context.getResources().getColor(R.color.white));
            tag.setBackgroundResource(R.drawable.tag_bg);
            tag.setPadding(padding, padding / 4, padding, padding / 4);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = padding / 2;
            layout.addView(tag, lp);
        }
    }

    public static void showLabelPicker(Activity activity, String current, LabelPickerDialog.SelectCallback callback) {
        new LabelPickerDialog(activity).show(activity.getString(R.string.title),
                activity.getResources().getStringArray(R.array.label_list), current, MAX_LABELS, callback);
    }
}
