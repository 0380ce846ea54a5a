/*
 * Binds each label string to a checkbox row of the picker dialog and checks rows listed in the
 * comma-separated selection.
 */
package app.chat.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.CheckBox;

import com.live.heyoar.R;
import com.weltatra.yizhiliao.adapter.CommonAdapter;
import com.weltatra.yizhiliao.adapter.ViewHolder;
import com.weltatra.yizhiliao.utils.LogUtils;

import java.util.Arrays;
import java.util.List;

class LabelOptionAdapter extends CommonAdapter<String> {
    final LabelPickerDialog picker;
    final String selected;
    final int maxCount;

    LabelOptionAdapter(LabelPickerDialog picker,
                              Context context, List<String> mDatas,
                              int layoutId, int maxCount, String selected) {
        super(context, mDatas, layoutId);
        this.picker = picker;
        this.maxCount = maxCount;
        this.selected = selected;
    }

    @Override
    public void convert(ViewHolder viewHolder, String item, int position) {
        CheckBox cb = (CheckBox) viewHolder.getView(R.id.cb_content);
        cb.setText(item);
        // Clearing the check before attaching this row's listener resets a recycled row; the new
        // listener then sees the preselection below.
        cb.setChecked(false);

        cb.setOnCheckedChangeListener(new LabelCheckListener(this, position, item));
        // selected is the comma-separated list of the labels already chosen.
        if (!TextUtils.isEmpty(selected) && Arrays.asList(selected.split(",")).contains(item)) {
            LogUtils.log( position +  "===>" + item);
            // This is not a press, so the listener stores the label as a default selection.
            cb.setChecked(true);
        }

    }
}
