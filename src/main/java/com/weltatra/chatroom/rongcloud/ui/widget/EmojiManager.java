/*
 * Keeps one static list of emoji strings for the input panel's grid. init fills it once and
 * getEmojis hands out a read-only view of it.
 */
package com.weltatra.chatroom.rongcloud.ui.widget;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The emoji offered by the chat-room input panel: the Unicode emoticons block (U+1F600-U+1F64F),
 * drawn by the system font.
 */
public class EmojiManager {

    private static final List<String> emojis = new ArrayList<>();

    /** Builds the emoji list once; the IM setup calls it at start. */
    public static void init(Context context) {
        // A non-empty list means init has already run, so calling it again adds no duplicates.
        if (!emojis.isEmpty()) {
            return;
        }
        // 0x1F600 to 0x1F64F is 80 code points; each lies above U+FFFF, so toChars returns a
        // surrogate pair as a two-char string.
        for (int codePoint = 0x1F600; codePoint <= 0x1F64F; codePoint++) {
            emojis.add(new String(Character.toChars(codePoint)));
        }
    }

    static List<String> getEmojis() {
        // A read-only view of the live list, so callers cannot add or remove entries.
        return Collections.unmodifiableList(emojis);
    }
}
