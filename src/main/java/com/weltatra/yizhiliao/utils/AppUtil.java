/*
 * Collects device and app facts: screen size, version data, a persistent device id, a hashed
 * hardware fingerprint and a custom user-agent string, plus checks for foreground state and
 * installed packages. The shared instance keeps the Context handed to initDisplayMetrics, and the
 * version, user-agent and device-id methods read that Context, so initDisplayMetrics must run
 * before them. The device id is cached in a static field and in a private file, so it stays the
 * same across calls and restarts.
 */
package com.weltatra.yizhiliao.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.weltatra.yizhiliao.activity.AccountActivity;
import com.weltatra.yizhiliao.activity.video.CallingChatActivity;
import com.weltatra.yizhiliao.activity.video.RemoteVideoCallActy;
import com.weltatra.yizhiliao.activity.video.VideoChatAnchorActivity;

import common.util.app.activity.ActivityStack;

import java.util.List;
import java.util.UUID;

public class AppUtil {
    /**
     * Created when the class loads, so getInstance hands out this one object.
     */
    private static AppUtil instance = new AppUtil();
    /**
     * Set only by initDisplayMetrics and null until then.
     */
    private Context context;
    /**
     * Static cache for getDeviceId, filled on its first call and reused afterwards.
     */
    private static String deviceId;

    public int screenWidth;
    public int screenHeight;

    public static AppUtil getInstance() {
        if (instance == null)
            instance = new AppUtil();

        return instance;
    }

    /**
     * Returns true when any of four activities is on the activity stack and its own static
     * foreground or resumed flag is set; the checks run in order and stop at the first match.
     */
    public static boolean isInVideoCall() {
        Activity activity = ActivityStack.getInstance().findActivity(RemoteVideoCallActy.class);
        if (activity != null && RemoteVideoCallActy.isForeground) {
            return true;
        }
        activity = ActivityStack.getInstance().findActivity(VideoChatAnchorActivity.class);
        if (activity != null && VideoChatAnchorActivity.isForeground) {
            return true;
        }
        Activity chatActivity = ActivityStack.getInstance().findActivity(CallingChatActivity.class);
        if (chatActivity != null && CallingChatActivity.isResumed) {
            return true;
        }
        Activity accountActivity = ActivityStack.getInstance().findActivity(AccountActivity.class);
        if (accountActivity != null && AccountActivity.isResumed) {
            return true;
        }
        return false;
    }

    /**
     * 得到设备信息
     */
    public String getDeviceFingerprint(Context context) {
        StringBuilder sb = new StringBuilder();
        String androidId = getAndroidId(context);
        String uuid = buildDeviceUuid();
        // The Android id, when present, comes first with a "|" separator, so the hash input reads
        // as id|uuid.
        if (androidId != null && androidId.length() > 0) {
            sb.append(androidId);
            sb.append("|");
        }
        if (uuid != null && uuid.length() > 0) {
            sb.append(uuid);
        }
        // buildDeviceUuid always returns 32 hex characters, so the hash input is never empty and
        // the "" fallback is not reached.
        if (sb.length() > 0) {
            return HashUtil.hash(sb.toString());
        }
        return "";
    }


    private String buildDeviceUuid() {
        /*
         只依赖设备硬件信息，以下代码在同一批设备中还是可能得到相同id，只能降低碰撞概率
         */
        String m_szDevIDShort = "9527"
                + Build.ID + Build.DEVICE + Build.BOARD
                + Build.BRAND + Build.HARDWARE
                + Build.PRODUCT + Build.MODEL;
        // The two longs are the hash codes of the combined build string and of the model alone,
        // and stripping the dashes from the UUID text leaves 32 hex characters.
        return new UUID(m_szDevIDShort.hashCode(), Build.MODEL.hashCode()).toString().replace("-", "");
    }

    private String getAndroidId(Context context) {
        // Can return null, in which case getDeviceFingerprint leaves the id out.
        return Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取屏幕的宽高
     */
    public void initDisplayMetrics(Context context) {
        this.context = context;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Values are in pixels and are taken once per call, so they are not refreshed on rotation
        // unless this runs again.
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        LogUtils.debug("AppUtil", "手机分辨率的宽高为----->" + screenWidth + "," + screenHeight);
    }

    public String getUserAgent() {
        StringBuffer userAgent = new StringBuffer();
        String versionName = getAppVersionName();
        String android_version_release = Build.VERSION.RELEASE;
        String modelName = Build.MODEL;
        String coutry_code = "sampleapp202";
        //USER-AGENT自定义格式：app,版本名,android+手机型号,android版本号,sampleapp202
        userAgent.append("SAMPLEAPP").append(",")
                .append(versionName.trim()).append(",")
                .append("android" + modelName.trim()).append(",")
                .append(android_version_release.trim()).append(",")
                .append(coutry_code);
        // With version "2.1.0", model "Pixel 5" and release "13" this yields
        // "SAMPLEAPP,2.1.0,androidPixel 5,13,sampleapp202".
        return userAgent.toString();
    }

    /***
     * get app version name
     */
    public String getAppVersionName() {
        String version = "";
        String appName = "";
        try {
            String pkgName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            appName = packageInfo.applicationInfo.loadLabel(
                    context.getPackageManager()).toString();
            // Returns the package's versionName; a failed package lookup leaves the empty default.
            version = packageInfo.versionName;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /***
     * get app versionCode
     */
    public int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the package lookup fails.
        return 0;
    }

    /**
     * 获取设备ID
     */
    public String getDeviceId() {

        // Sources are tried in order: the static cache, then the "device_id" file, then a new
        // random UUID saved to that file.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        deviceId = StorageUtil.readFile("device_id");
        if (!TextUtils.isEmpty(deviceId)) {
            LogUtils.debug("AppUtil", "本地已经有设备ID:" + deviceId);
        } else {
            deviceId = UUID.randomUUID().toString();
            // If saving fails, the ANDROID_ID value is used instead; it is cached in memory but
            // not written, so the next process start tries to create and save a UUID again.
            if (!StorageUtil.writeFile("device_id", deviceId, Context.MODE_PRIVATE)) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                LogUtils.info("AppUtil", "重新创建新设备ID（androidId）:" + deviceId);
            }
        }

        // getUserAgent reads the stored Context, so this call also needs initDisplayMetrics to
        // have run.
        LogUtils.debug("AppUtil", "获取设备信息:" + getUserAgent());
        return deviceId;
    }

    public boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        // Only the entry whose process name equals the package name decides; any importance other
        // than foreground counts as background, and if no entry matches the method returns false.
        for (ActivityManager.RunningAppProcessInfo processInfo : list) {
            if (processInfo.processName.equals(context.getPackageName())) {
                LogUtils.warn(context.getPackageName(),
                        "此appimportace =" + processInfo.importance + ",context.getClass().getName()=" + context.getClass().getName());
                if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    LogUtils.warn(context.getPackageName(), "处于后台" + processInfo.processName);
                    return true;
                } else {
                    LogUtils.warn(context.getPackageName(), "处于前台" + processInfo.processName);
                    return false;
                }
            }
        }
        return false;
    }

    public boolean isPackageInstalled(Context context, String packageName) {
        // Scans every installed package for an exact name match.
        List<PackageInfo> info = context.getPackageManager().getInstalledPackages(0);
        if (null != info) {
            for (int i = 0; i < info.size(); i++) {
                if (info.get(i).packageName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
