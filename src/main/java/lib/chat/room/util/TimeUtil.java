/*
 * Returns System.currentTimeMillis; ClickUtils reads the clock through it.
 */
package lib.chat.room.util;

/**
 * The current wall-clock time for the chat-room code.
 */
public class TimeUtil {

    public static long now() {
        return System.currentTimeMillis();
    }
}
