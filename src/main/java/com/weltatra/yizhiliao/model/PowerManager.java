/*
 * Wraps the Android keyguard and power services behind one process-wide instance. `init` must run
 * before any other method, because it stores the `Context` used for system-service lookups and
 * creates the `PowerUtil` that the release methods forward to.
 */
package com.weltatra.yizhiliao.model;

import android.app.KeyguardManager;
import android.content.Context;

import com.weltatra.yizhiliao.utils.PowerUtil;

public class PowerManager {

    /**
     * Created eagerly when the class loads, so `getInstance` returns this object.
     */
    private static PowerManager instance = new PowerManager();
    private Context context;

    public static PowerManager getInstance() {

        if (instance == null) {
            instance = new PowerManager();
        }
        return instance;
    }

    /**
     * Must be called before `wakeUpScreen`, `isLocked`, `releaseWake` or `releasePower`; until
     * then `context` and `powerUtil` are null.
     */
    public void init(Context context) {
        this.context = context;
        powerUtil = new PowerUtil(context);
    }


    //唤醒锁
    private PowerUtil powerUtil;


    /**
     * Turns the screen on by disabling the keyguard and taking a dim wake lock with
     * `ACQUIRE_CAUSES_WAKEUP`. The lock is released and the keyguard re-enabled in the same call,
     * so nothing stays held after it returns.
     */
    public void wakeUpScreen() {

        //获取管理器对象
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        //获取新的键盘锁的实例
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("memechat");
        //通过调用键盘锁实例的disableKeyguard()方法，禁用掉系统的键盘锁
        kl.disableKeyguard();

        //获取PowerManager对象
        android.os.PowerManager pm = (android.os.PowerManager) context.getSystemService(Context.POWER_SERVICE);
        //获取WakeLock对象，参数1:wakeLevel,参数2:Tag标签
        android.os.PowerManager.WakeLock wl = pm.newWakeLock(
                android.os.PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        android.os.PowerManager.SCREEN_DIM_WAKE_LOCK,
                "memechat");

        //激活控制，当调用这个方法后，持有这个WakeLock的设备将保持在当前的唤醒状态。
        wl.acquire();
        //失效控制，当调用这个方法后，持有这个WakeLock的设备将不能保证保持在当前的唤醒状态。一旦这个WakeLock变量没有被引用，那么WakeLock将会被释放，所以要注意，必须要调用这个方法。
        wl.release();

        //reenable the lock when you're done
        kl.reenableKeyguard();

    }

    /**
     * Forwards to the `PowerUtil` made in `init`.
     */
    public void releaseWake() {
        powerUtil.releaseWake();

    }

    public void releasePower() {
        powerUtil.release();

    }

    /**
     * Asks the keyguard service whether input is currently restricted by the lock screen.
     */
    public boolean isLocked() {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.inKeyguardRestrictedInputMode();
    }
}
