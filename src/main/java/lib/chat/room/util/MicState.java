/*
 * A mutable static field shared across the process; it starts empty.
 */
package lib.chat.room.util;

/**
 * The nickname of the user last taken off a mic, shown in the room's "left the mic" line.
 */
public class MicState {

    public static String downMicNickname = "";
}
