/*
 * Abstracts how the manager creates a thread and the executor that runs each task.
 */
package com.draralio.threads.manager.factory;

import java.util.concurrent.ExecutorService;

public interface ThreadFactory {
    Thread createThread(boolean isVirtual, Runnable r);
    ExecutorService getExecutorService(java.util.concurrent.ThreadFactory threadFactory);
}
