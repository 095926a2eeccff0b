/*
 * Platform-thread factory: it builds a plain Thread for either value of isVirtual and runs tasks
 * on a pool that grows on demand.
 */
package com.draralio.threads.manager.factory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DefaultThreadFactory implements ThreadFactory {
    @Override
    public Thread createThread(boolean isVirtual, Runnable r) {
        return new Thread(r);
    }

    @Override
    public ExecutorService getExecutorService(java.util.concurrent.ThreadFactory threadFactory) {
        // Zero core threads and a SynchronousQueue hand each task straight to an idle or new
        // thread, and idle threads end after 60 seconds.
        return new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<>(),
                threadFactory,
                new ThreadPoolExecutor.AbortPolicy());
    }

}
