/*
 * Keeps the picker's selection map in step with one label checkbox, telling user taps apart from
 * changes made by code.
 */
package app.chat.dialog;

import android.widget.CompoundButton;

import com.live.heyoar.R;
import lib.chat.room.util.ToastUtils;

class LabelCheckListener implements CompoundButton.OnCheckedChangeListener {
    final LabelOptionAdapter adapter;
    final int position;
    final String value;

    LabelCheckListener(LabelOptionAdapter adapter, int position,
                              String value) {
        this.adapter = adapter;
        this.position = position;
        this.value = value;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // A press means the user tapped; other changes come from code, such as the preselection in
        // LabelOptionAdapter.convert.
        if (compoundButton.isPressed()) {
            if (isChecked) {
                int selectSize = adapter.picker.selectedMap.size();
                // The cap is measured on the map's size, so preselected labels count too; with
                // maxCount 3 and three entries the tap is undone with a toast.
                if (selectSize >= adapter.maxCount) {
                    ToastUtils.show(adapter.picker.context, String.format(adapter.picker.context.getString(R.string.maxoption), adapter.maxCount));
                    compoundButton.setChecked(false);
                    return;
                }
                adapter.picker.selectedMap.put(position, value);
                adapter.picker.checkedCount++;
            } else {
                if (adapter.picker.selectedMap.containsKey(position)) {
                    adapter.picker.checkedCount--;
                    adapter.picker.selectedMap.remove(position);
                }
            }
        } else {
            // 进入默认选择
            adapter.picker.selectedMap.put(position, value);
        }
    }
}
