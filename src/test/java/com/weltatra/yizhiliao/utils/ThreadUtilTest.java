/*
 * Checks that ThreadUtil.INSTANCE runs a second command while the first is still blocked waiting
 * for it.
 */
package com.weltatra.yizhiliao.utils;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ThreadUtilTest {

    @Test
    public void aWaitingCommandDoesNotHoldBackTheNext() throws Exception {
        CountDownLatch second = new CountDownLatch(1);
        CountDownLatch first = new CountDownLatch(1);
        ThreadUtil.INSTANCE.execute(() -> {
            try {
                // first only counts down after the second command has run, which an executor
                // running one command at a time could not do within the wait.
                if (second.await(5, TimeUnit.SECONDS)) {
                    first.countDown();
                }
            } catch (InterruptedException ignored) {
            }
        });
        ThreadUtil.INSTANCE.execute(second::countDown);
        assertTrue(first.await(10, TimeUnit.SECONDS));
    }
}
