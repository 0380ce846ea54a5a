/*
 * Keeps one process-wide map from uid to SimpleBroadcaster in front of ChatDatabase. Reads fall
 * back to the database and then fill the map, and writes go to both. Both methods are synchronized
 * on the single instance, and nothing here ever removes a map entry.
 */
package com.weltatra.yizhiliao.data.cache;

import com.weltatra.yizhiliao.data.local.ChatDatabase;
import com.weltatra.yizhiliao.entity.SimpleBroadcaster;

import java.util.HashMap;
import java.util.Map;

/**
 * Name, avatar, sex and birthday of other users by uid, kept in memory and in ChatDatabase so
 * chats and call screens can show them without asking the server.
 */
public class BroadcasterCache {

    private static final BroadcasterCache instance = new BroadcasterCache();

    private final Map<String, SimpleBroadcaster> cache = new HashMap<>();

    public static BroadcasterCache getInstance() {
        return instance;
    }

    /**
     * The cached user, or null when unknown.
     */
    public synchronized SimpleBroadcaster get(String uid) {
        SimpleBroadcaster b = cache.get(uid);
        // A null uid skips the database lookup and yields null, because put never stores a null
        // uid.
        if (b == null && uid != null) {
            b = ChatDatabase.getInstance().findBroadcaster(uid);
            if (b != null) {
                cache.put(uid, b);
            }
        }
        return b;
    }

    /**
     * Stores the user; sex and birthday already known are kept when the new entry lacks them.
     */
    public synchronized void put(SimpleBroadcaster b) {
        if (b == null || b.getUid() == null) {
            return;
        }
        // Calls get so that an entry found only in the database is merged too; the lock is
        // reentrant, so this does not block. The passed object itself is changed: an old sex "1"
        // and a new null sex leave b with "1".
        SimpleBroadcaster old = get(b.getUid());
        if (old != null) {
            if (b.getSex() == null) {
                b.setSex(old.getSex());
            }
            if (b.getAge() == null) {
                b.setAge(old.getAge());
            }
        }
        cache.put(b.getUid(), b);
        ChatDatabase.getInstance().saveBroadcaster(b);
    }
}
