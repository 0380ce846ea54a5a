/*
 * Keeps a lazily loaded set of blocked user ids, mirrored in PrefsManager under "block_list" as
 * one comma-joined string; both public methods synchronize on the instance, so loading and saving
 * never interleave.
 */
package com.weltatra.yizhiliao.utils;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The users this user has blacklisted (kept in the preferences as "block_list"); their private
 * messages are dropped on arrival.
 */
public class BlockManager {

    private static final BlockManager instance = new BlockManager();

    private Set<String> blocked;

    public static BlockManager getInstance() {
        return instance;
    }

    public synchronized boolean isBlocked(String uid) {
        return blocked().contains(uid);
    }

    public synchronized void block(String uid) {
        // Preferences are written only when the id is new, so blocking the same user twice writes
        // nothing.
        if (blocked().add(uid)) {
            PrefsManager.getInstance().putString("block_list", TextUtils.join(",", blocked));
        }
    }

    private Set<String> blocked() {
        // The set is loaded on first use only; a missing or empty saved string gives an empty set.
        if (blocked == null) {
            String saved = PrefsManager.getInstance().getString("block_list");
            blocked = new HashSet<>();
            if (!TextUtils.isEmpty(saved)) {
                blocked.addAll(Arrays.asList(saved.split(",")));
            }
        }
        return blocked;
    }
}
