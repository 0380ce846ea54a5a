/*
 * Shows dialogs on an activity: one tracked ProgressDialog held in a static field, and
 * AlertDialogs built fresh by one private method that every confirm and alert overload calls. Each
 * show path returns quietly when the activity is null or finishing.
 */
package com.weltatra.yizhiliao.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * The app's one loading dialog, plus confirm dialogs (OK and Cancel) and alerts (OK only).
 * Titles or messages given as resource ids are looked up; a null or empty title shows none.
 */
public class DialogUtil {

    /**
     * The only loading dialog tracked; showLoading replaces it and dismissLoading clears it.
     */
    private static ProgressDialog loading;

    public static void showLoading(Activity activity) {
        showLoading(activity, true);
    }

    public static void showLoading(Activity activity, boolean cancelable) {
        // Dismisses any earlier dialog first, so a second call never leaves an untracked dialog on
        // screen.
        dismissLoading();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        loading = new ProgressDialog(activity);
        // The owner activity lets dismissLoading skip dismissing once that activity is destroyed.
        loading.setOwnerActivity(activity);
        loading.setCancelable(cancelable);
        // Touches outside never dismiss it; cancelable governs only the back key.
        loading.setCanceledOnTouchOutside(false);
        loading.show();
    }

    public static void dismissLoading() {
        if (loading != null) {
            // Dismissing a dialog whose activity is destroyed can fail because its window is gone;
            // the reference is cleared either way.
            if (loading.isShowing() && !loading.getOwnerActivity().isDestroyed()) {
                loading.dismiss();
            }
            loading = null;
        }
    }

    public static void showConfirmDialog(Activity activity, boolean cancelable, int title, int message,
                                         DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        show(activity, cancelable, activity.getString(title), activity.getString(message), ok, cancel, true);
    }

    public static void showConfirmDialog(Activity activity, int title, int message,
                                         DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        showConfirmDialog(activity, true, title, message, ok, cancel);
    }

    public static void showConfirmDialog(Activity activity, String title, String message,
                                         DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        show(activity, true, title, message, ok, cancel, true);
    }

    public static void showAlert(Activity activity, boolean cancelable, String title, String message,
                                 DialogInterface.OnClickListener ok) {
        show(activity, cancelable, title, message, ok, null, false);
    }

    /**
     * An alert that has to be answered with OK.
     */
    public static void showAlert(Activity activity, String title, String message, DialogInterface.OnClickListener ok) {
        showAlert(activity, false, title, message, ok);
    }

    public static void showAlert(Activity activity, int title, int message) {
        showAlert(activity, true, activity.getString(title), activity.getString(message), null);
    }

    public static void showAlert(Activity activity, int message) {
        // The null title makes show add no title.
        showAlert(activity, true, null, activity.getString(message), null);
    }

    private static void show(Activity activity, boolean cancelable, String title, String message,
                             DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel,
                             boolean withCancel) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, ok);
        // Only a non-empty title is set, so null or "" leaves the dialog without a title area.
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        // Alerts pass false and get only the OK button; a null listener still closes the dialog
        // when the button is tapped.
        if (withCancel) {
            builder.setNegativeButton(android.R.string.cancel, cancel);
        }
        builder.show();
    }
}
