/*
 * Shows a list dialog of checkbox labels and reports which row indexes were chosen.
 * LabelOptionAdapter and LabelCheckListener write into this object's package-visible selectedMap
 * and checkedCount while the list is on screen, and the confirm button reads the map's keys and
 * hands them to the SelectCallback.
 */
package app.chat.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.live.heyoar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LabelPickerDialog {
    Context context;
    private AlertDialog dialog;

    @SuppressLint("UseSparseArrays")
    HashMap<Integer, String> selectedMap = new HashMap<>();
    int checkedCount = 0;

    public LabelPickerDialog(Context context) {
        this.context = context;
    }

    /**
     * checked is the comma-separated labels to preselect and checkNum the most labels allowed.
     */
    public void show(String title, String[] array, String checked, int checkNum, final SelectCallback callback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_lable, null);
        ListView listView = view.findViewById(R.id.lv_dialog);
        List<String> items = new ArrayList<>();

        // Copies the array into a list because the adapter takes a List.
        for (int i = 0; i < array.length; i++) {
            items.add(array[i]);
        }
        LabelOptionAdapter optionAdapter = new LabelOptionAdapter(this, context, items, R.layout.item_dialog_lable, checkNum, checked);
        listView.setAdapter(optionAdapter);
        builder.setView(view);

        builder.setPositiveButton(context.getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                List<Integer> selectIndex = new ArrayList<>();
                // With nothing selected the callback gets -1 instead of a list.
                if (selectedMap.size() == 0) {
                    callback.onSelectedIndex(-1);
                    return;
                }
                // Keys come out in HashMap iteration order, not necessarily ascending row order.
                Iterator iterator = selectedMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    selectIndex.add((Integer) entry.getKey());
                }
                if (selectIndex.size() > 0) {
                    callback.onSelectedItems(selectIndex);
                    dialog.dismiss();
                } else {
                    callback.onSelectedIndex(-1);
                }
            }
        });

        builder.setNegativeButton(context.getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });

        // The dialog is kept in a field so the button handlers can dismiss it.
        dialog = builder.create();
        dialog.show();
    }

    public interface SelectCallback {
        void onSelectedIndex(int selectedIndex);

        void onSelectedItems(List<Integer> selectedItems);
    }

}
