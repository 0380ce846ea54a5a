/*
 * Holds the rows as data until show(), which rebuilds the content layout from them each time. Rows
 * added between two shows therefore appear, and none are duplicated. builder() must run first: it
 * inflates the sheet, creates the Dialog and sets contentLayout, which setCancelable,
 * setCanceledOnTouchOutside and show all dereference.
 */
package com.weltatra.yizhiliao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom sheet of choices with a cancel row: builder() makes the dialog, addSheetItem() adds rows,
 * show() lays them out and opens it. A tapped row closes the sheet and reports its 1-based index.
 */
public class ActionSheetDialog {

    /**
     * Each constant carries a hex colour string, which show() parses with Color.parseColor.
     */
    public enum SheetItemColor {
        Blue("#037BFF");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private static class SheetItem {
        final String name;
        final SheetItemColor color;
        final int iconRes;
        final OnSheetItemClickListener listener;

        SheetItem(String name, SheetItemColor color, int iconRes, OnSheetItemClickListener listener) {
            this.name = name;
            this.color = color;
            this.iconRes = iconRes;
            this.listener = listener;
        }
    }

    private final Context context;
    /**
     * Both fields stay null until builder() runs.
     */
    private Dialog dialog;
    private LinearLayout contentLayout;
    private final List<SheetItem> items = new ArrayList<>();
    private int textColor;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
        // A minimum width equal to the screen width makes the sheet span the display.
        view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
        contentLayout = view.findViewById(R.id.lLayout_content);
        // Cancel only dismisses; no item listener is called.
        view.findViewById(R.id.txt_cancel).setOnClickListener(v -> dialog.dismiss());

        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Bottom-start gravity with zero x and y offsets pins the window to the bottom edge,
        // aligned to the start side.
        window.setGravity(Gravity.START | Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_anim_style);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        window.setAttributes(lp);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
        return addSheetItem(name, color, 0, listener);
    }

    public ActionSheetDialog addSheetItem(String name, SheetItemColor color, int iconRes, OnSheetItemClickListener listener) {
        items.add(new SheetItem(name, color, iconRes, listener));
        return this;
    }

    /** One colour for every row, in place of each row's SheetItemColor. */
    public ActionSheetDialog setTextColor(int color) {
        textColor = color;
        return this;
    }

    public void show() {
        contentLayout.removeAllViews();
        // Rows are 50dp high with 16dp side padding, both converted to pixels for this screen; the
        // icon gap is half the padding, which is 8dp.
        int height = DensityUtils.dp2px(context, 50);
        int padding = DensityUtils.dp2px(context, 16);
        for (int i = 0; i < items.size(); i++) {
            // Indexes are 1-based: the first added row reports 1 and the third reports 3, while
            // the cancel row reports nothing.
            final int index = i + 1;
            final SheetItem item = items.get(i);
            TextView textView = new TextView(context);
            textView.setText(item.name);
            textView.setTextSize(17);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(padding, 0, padding, 0);
            // A textColor of 0 counts as unset, so each row uses its own enum colour; any other
            // value overrides every row.
            textView.setTextColor(textColor != 0 ? textColor : Color.parseColor(item.color.color));
            if (item.iconRes != 0) {
                textView.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
                textView.setCompoundDrawablePadding(padding / 2);
            }
            // The listener runs before the dismiss, while the dialog is still showing.
            textView.setOnClickListener(v -> {
                item.listener.onClick(index);
                dialog.dismiss();
            });
            contentLayout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        dialog.show();
    }
}
