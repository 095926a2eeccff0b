/*
 * Builds unstarted virtual or platform threads as isVirtual asks, and runs tasks on an executor
 * that starts a new thread from the given factory for each submitted task.
 */
package com.draralio.threads.manager.factory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VirtualThreadThreadFactory implements ThreadFactory {
    @Override
    public Thread createThread(boolean isVirtual, Runnable r) {
        if (isVirtual) {
            return Thread.ofVirtual().unstarted(r);
        } else {
            return new Thread(r);
        }
    }

    @Override
    public ExecutorService getExecutorService(java.util.concurrent.ThreadFactory threadFactory) {
        return Executors.newThreadPerTaskExecutor(threadFactory);
    }
}
