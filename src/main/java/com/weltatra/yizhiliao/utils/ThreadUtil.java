/*
 * Runs tasks on one shared cached thread pool, created lazily on first use under a lock so that
 * concurrent first calls build only one pool.
 */
package com.weltatra.yizhiliao.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadUtil {

    private ExecutorService executor;

    private ThreadUtil() {
    }

    public static final ThreadUtil INSTANCE = new ThreadUtil();

    public void execute(Runnable command) {
        ExecutorService es = getExecutor();
        if (es != null) {
            es.execute(command);
        } else {
            Thread thread = new Thread(command);
            thread.start();
        }
    }

    private synchronized ExecutorService getExecutor() {
        if (executor == null) {
            try {
                executor = Executors.newCachedThreadPool();
            } catch (Exception e) {
                LogUtils.info("ThreadUtil", "create thread service error:" + e.getMessage());
            }
        }
        return executor;
    }
}
