/*
 * Exercises AppUtil under Robolectric: device id and fingerprint, version and user agent, the
 * video-call check, and the background and installed-package checks. getDeviceId keeps its answer
 * in a static deviceId field, so each case clears that field by reflection before asking again.
 * The order pinned here is the device_id file first, then a new UUID that is written to that file,
 * then the Secure android id when the file can be neither read nor written.
 */
package com.weltatra.yizhiliao.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.weltatra.yizhiliao.ServerTest;
import com.weltatra.yizhiliao.activity.AccountActivity;
import com.weltatra.yizhiliao.activity.video.CallingChatActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A ServerTest: the account screen it opens asks the server, and its answers come within the test. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilTest extends ServerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppUtil util = AppUtil.getInstance();

    /**
     * Resets AppUtil's private static cache, so the next getDeviceId works the id out again
     * instead of returning the previous case's value.
     */
    private static void forgetDeviceId() throws Exception {
        Field field = AppUtil.class.getDeclaredField("deviceId");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void deviceIdComesFromTheFileElseASavedUuidElseAndroidId() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        forgetDeviceId();
        StorageUtil.writeFile("device_id", "kept", Context.MODE_PRIVATE);
        assertEquals("kept", util.getDeviceId());

        forgetDeviceId();
        app.deleteFile("device_id");
        String made = util.getDeviceId();
        assertEquals(made, UUID.fromString(made).toString());
        assertEquals(made, StorageUtil.readFile("device_id"));

        forgetDeviceId();
        app.deleteFile("device_id");
        // A directory at the device_id path makes both reading and writing the file fail, which
        // leaves only the android id.
        new File(app.getFilesDir(), "device_id").mkdirs();
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", util.getDeviceId());
        forgetDeviceId();

        String fingerprint = util.getDeviceFingerprint(app);
        // 64 lowercase hex characters, the length of a 256-bit value written in hex.
        assertTrue(fingerprint.matches("[0-9a-f]{64}"));
        // A device answers System's android_id from Secure; Robolectric keeps the two apart.
        Settings.System.putString(resolver, Settings.Secure.ANDROID_ID, "c3d4");
        assertNotEquals(fingerprint, util.getDeviceFingerprint(app));
    }

    @Test
    public void userAgentCarriesTheVersion() {
        assertEquals("1.0", util.getAppVersionName());
        assertEquals(1, util.getVersionCode());
        // Comma-separated: an upper-case tag, the version name, "android" joined to Build.MODEL
        // with no separator, the OS release and a trailing tag.
        assertEquals("SAMPLEAPP,1.0,android" + Build.MODEL + "," + Build.VERSION.RELEASE + ",sampleapp202",
                util.getUserAgent());
    }

    @Test
    public void inVideoCallNeedsTheScreenAliveAndShowing() {
        // The isResumed flag alone does not count as a call while no activity is shown.
        CallingChatActivity.isResumed = true;
        assertFalse(AppUtil.isInVideoCall());
        CallingChatActivity.isResumed = false;

        // With a set-up AccountActivity showing, the result is true; pausing and stopping it turns
        // it false again.
        ActivityController<AccountActivity> account = Robolectric.buildActivity(AccountActivity.class).setup();
        assertTrue(AppUtil.isInVideoCall());
        account.pause().stop();
        assertFalse(AppUtil.isInVideoCall());
        account.destroy();
    }

    @Test
    public void appStateAndInstalledPackages() {
        // With Robolectric's default process list the app counts as foreground; a single entry for
        // this package at IMPORTANCE_CACHED makes it background.
        assertFalse(util.isAppInBackground(app));
        RunningAppProcessInfo info = new RunningAppProcessInfo(app.getPackageName(), 1, null);
        info.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
        assertTrue(util.isAppInBackground(app));

        assertTrue(util.isPackageInstalled(app, app.getPackageName()));
        assertFalse(util.isPackageInstalled(app, "com.example.absent"));
    }
}
