/*
 * Robolectric tests for the app's PowerManager singleton. init takes a wake lock and disables the
 * keyguard, and wakeUpScreen takes and drops another wake lock. isLocked follows the keyguard's
 * restricted-input mode, and the two release calls undo init in steps. State is observed through
 * Robolectric's shadow power and keyguard managers.
 */
package com.weltatra.yizhiliao.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager.WakeLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PowerManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);

    @Test
    public void wakesTheScreenAndTellsWhetherLocked() {
        PowerManager.getInstance().init(app);
        PowerManager.getInstance().wakeUpScreen();
        WakeLock wake = ShadowPowerManager.getLatestWakeLock();
        // Held once and already released, so the wake-up lock is not kept.
        assertEquals(1, shadowOf(wake).getTimesHeld());
        assertFalse(wake.isHeld());

        shadowOf(keyguard).setinRestrictedInputMode(true);
        assertTrue(PowerManager.getInstance().isLocked());
        shadowOf(keyguard).setinRestrictedInputMode(false);
        assertFalse(PowerManager.getInstance().isLocked());
    }

    @Test
    public void releasesTheLocksHeldSinceInit() {
        PowerManager.getInstance().init(app);
        WakeLock held = ShadowPowerManager.getLatestWakeLock();
        // The keyguard state is read through a new lock from the same manager, so the assertions
        // rely on the shadow reporting the shared disabled state.
        ShadowKeyguardManager.ShadowKeyguardLock lock = Shadow.extract(keyguard.newKeyguardLock("probe"));
        assertTrue(held.isHeld());
        assertFalse(lock.isEnabled());

        // releaseWake drops only the wake lock; the keyguard stays disabled until releasePower.
        PowerManager.getInstance().releaseWake();
        assertFalse(held.isHeld());
        assertFalse(lock.isEnabled());
        PowerManager.getInstance().releasePower();
        assertTrue(lock.isEnabled());
    }
}
