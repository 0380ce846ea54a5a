/*
 * Checks SimpleInfoManager's uid-keyed store of broadcasters, which is backed by the
 * Constants.mapStyle file in the app's files directory. A list save with true replaces the
 * contents and one with false adds to them. A single save overwrites the entry with the same uid
 * or adds a new one.
 */
package com.weltatra.yizhiliao.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weltatra.yizhiliao.entity.SimpleBroadcaster;
import com.weltatra.yizhiliao.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimpleInfoManagerTest {

    private final SimpleInfoManager manager = SimpleInfoManager.getInstance();

    private static SimpleBroadcaster user(String uid, String nickname) {
        SimpleBroadcaster user = new SimpleBroadcaster();
        user.setUid(uid);
        user.setNickname(nickname);
        return user;
    }

    @Test
    public void listsAreReplacedOrMergedInTheMapStyleFile() {
        assertNull(manager.getBroadcaster("1"));
        manager.save(Arrays.asList(user("1", "a"), user("2", "b")), true);
        manager.save(Collections.singletonList(user("3", "c")), false);
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), Constants.mapStyle).exists());
        assertEquals("c", manager.getBroadcaster("3").getNickname());

        // An empty list with true keeps the old entries, so replacing with nothing is skipped
        // instead of clearing the store.
        manager.save(new ArrayList<>(), true);
        assertEquals("a", manager.getBroadcaster("1").getNickname());
        // A non-empty list with true drops every earlier uid: 1 is gone and only 4 is found.
        manager.save(Collections.singletonList(user("4", "d")), true);
        assertNull(manager.getBroadcaster("1"));
        assertEquals("d", manager.getBroadcaster("4").getNickname());
    }

    @Test
    public void oneIsReplacedInPlaceOrAdded() {
        manager.save(Arrays.asList(user("1", "a"), user("2", "b")), true);
        // Uid 1 is already stored, so its nickname becomes a2 while uid 2 keeps b; uid 5 is new
        // and is added.
        manager.save(user("1", "a2"));
        manager.save(user("5", "e"));
        assertEquals("a2", manager.getBroadcaster("1").getNickname());
        assertEquals("b", manager.getBroadcaster("2").getNickname());
        assertEquals("e", manager.getBroadcaster("5").getNickname());
    }
}
