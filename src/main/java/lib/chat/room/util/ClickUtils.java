/*
 * One static timestamp is shared by every caller in the process. For example, after a tap accepted
 * at 1000 ms, a tap at 1400 is refused without moving the timestamp, and one at 1500 passes.
 */
package lib.chat.room.util;

/**
 * Drops repeated taps: a tap within half a second of the last accepted one is refused.
 */
public class ClickUtils {

    private static final long MIN_INTERVAL = 500;
    private static long lastClickTime;

    public static synchronized boolean canClick() {
        long now = TimeUtil.now();
        if (now - lastClickTime < MIN_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
