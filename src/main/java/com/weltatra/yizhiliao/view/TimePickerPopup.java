/*
 * A focusable bottom popup with two hour wheels, each running from 0 to 23 and labelled "HH:00".
 * OK passes the two raw hour numbers to the registered listener, while Cancel or a touch outside
 * closes the popup. The wheels are the only state: setSelectedTimes writes them, and
 * getSelectedTimes and the OK button read them, so a caller may preset the hours before or after
 * showing the popup.
 */
package com.weltatra.yizhiliao.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.live.heyoar.R;

import java.util.Locale;

/**
 * Bottom popup for picking the preferred online hours: a start hour and an end hour (0-23).
 * Confirming reports both hours to the listener; the popup stays open until its owner dismisses it.
 */
public class TimePickerPopup extends PopupWindow {

    public interface OnTimeSelectListener {
        void onTimeSelected(int onlineTime, int offlineTime);
    }

    private final NumberPicker onlinePicker;
    private final NumberPicker offlinePicker;
    private OnTimeSelectListener listener;

    public TimePickerPopup(Activity activity) {
        // The content view is inflated with no parent, so the layout root's own params are dropped
        // and the popup's MATCH_PARENT width and WRAP_CONTENT height apply instead; the last
        // argument makes the popup focusable.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_time_picker, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // One label array is shared by both wheels, and index i is hour i: for example, 7 shows as
        // "07:00" and 23 as "23:00", matching the 0..23 range set below.
        String[] hours = new String[24];
        for (int i = 0; i < hours.length; i++) {
            hours[i] = formatHour(i);
        }
        onlinePicker = getContentView().findViewById(R.id.np_online_time);
        offlinePicker = getContentView().findViewById(R.id.np_offline_time);
        for (NumberPicker picker : new NumberPicker[]{onlinePicker, offlinePicker}) {
            picker.setMinValue(0);
            picker.setMaxValue(23);
            picker.setDisplayedValues(hours);
            // Blocks focus on the wheel's inner text field, so a label can't be typed over and
            // only scrolling changes the value.
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        }
        getContentView().findViewById(R.id.btn_time_cancel).setOnClickListener(v -> dismiss());
        getContentView().findViewById(R.id.btn_time_ok).setOnClickListener(v -> {
            // With no listener set, OK does nothing, and it never dismisses the popup itself.
            if (listener != null) {
                listener.onTimeSelected(onlinePicker.getValue(), offlinePicker.getValue());
            }
        });
        // The background drawable is set together with outside touch, so a tap outside the popup
        // dismisses it.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
    }

    private static String formatHour(int hour) {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.US, "%02d:00", hour);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    /** The chosen start and end hours as "HH:00". */
    public String[] getSelectedTimes() {
        return new String[]{formatHour(onlinePicker.getValue()), formatHour(offlinePicker.getValue())};
    }

    /**
     * times must hold at least two entries, start hour first and then end hour, each in the
     * wheels' 0..23 range.
     */
    public void setSelectedTimes(int[] times) {
        onlinePicker.setValue(times[0]);
        offlinePicker.setValue(times[1]);
    }
}
