/*
 * Each checkUpdate call runs one check. ApiClient fetches the version reply, and onVersion parses
 * it and compares versionCode with the installed code from AppUtil. It then shows either a toast
 * or an update dialog. The activity given at construction is used for the dialog, the strings and
 * the browser intent.
 */
package com.weltatra.yizhiliao.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.live.heyoar.R;
import com.weltatra.web.callback.HttpCallback;
import com.weltatra.yizhiliao.http.ApiClient;
import com.weltatra.yizhiliao.utils.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App update check: asks the server for the newest version and, when its version code is above the
 * installed one, offers the download page in a dialog (which cannot be dismissed for a forced
 * update). With showLatest set, "already up to date" is shown when there is nothing newer.
 */
public class MyofferUpdateManager {
    private final Activity activity;
    private final boolean showLatest;

    public MyofferUpdateManager(Activity activity, boolean showLatest) {
        this.activity = activity;
        this.showLatest = showLatest;
    }

    public void checkUpdate() {
        ApiClient.getInstance().getAppVersion(new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                onVersion(result);
            }
        });
    }

    /** Expects {"result":0,"data":{"versionCode":n,"versionName":s,"content":s,"url":s,"force":b}}. */
    private void onVersion(String response) {
        // The reply may arrive after the activity has begun finishing. It is dropped then, so no
        // toast or dialog is shown on a closing screen.
        if (activity.isFinishing()) {
            return;
        }
        JSONObject data;
        try {
            JSONObject json = new JSONObject(response);
            // A missing or non-zero result gives data null, which is handled below like "nothing
            // newer".
            data = json.optInt("result", -1) == 0 ? json.optJSONObject("data") : null;
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON ends the check silently, with no toast even when showLatest is set.
            return;
        }
        // optInt gives 0 when versionCode is missing, so that counts as nothing newer. For
        // example, server 42 against installed 42 shows no dialog, while 43 shows it.
        if (data == null || data.optInt("versionCode") <= AppUtil.getInstance().getVersionCode()) {
            if (showLatest) {
                Toast.makeText(activity, R.string.update_latest, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        String url = data.optString("url");
        // A missing force field reads as false, so the update is optional.
        boolean force = data.optBoolean("force");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.update_title, data.optString("versionName")))
                .setMessage(data.optString("content"))
                .setCancelable(!force)
                .setPositiveButton(R.string.update_now, (dialog, which) -> {
                    // With an empty url the button opens nothing; it only closes the dialog, or
                    // finishes the activity when forced.
                    if (!TextUtils.isEmpty(url)) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                    if (force) {
                        // For a forced update the activity is finished after the page is opened,
                        // so the user cannot go on from this screen.
                        activity.finish();
                    }
                });
        // With setCancelable(false) and no cancel button, a forced dialog can only be left through
        // the update button.
        if (!force) {
            builder.setNegativeButton(R.string.cancel, null);
        }
        builder.show();
    }
}
