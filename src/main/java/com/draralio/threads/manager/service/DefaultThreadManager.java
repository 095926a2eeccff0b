/*
 * Runs each task on its own newly created thread and tracks that thread with its metadata, so it
 * can be listed, interrupted or run again; listeners are told when a thread is made.
 * executeInternal builds a one-off executor whose thread factory registers the thread in
 * threadMeta and fires ThreadCreated before the thread starts. whenComplete then drops the entry
 * and, if restart marked the id, runs the same Runnable on a new thread. Callers, task threads and
 * completion callbacks all share threadMeta and restartedThreadIdSet.
 */
package com.draralio.threads.manager.service;

import com.draralio.threads.manager.event.ThreadCreated;
import com.draralio.threads.manager.factory.ThreadFactory;
import com.draralio.threads.manager.listener.ThreadListener;

import jakarta.annotation.PreDestroy;

import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultThreadManager implements ThreadManager {
    private static final Logger log = LoggerFactory.getLogger(DefaultThreadManager.class);
    private final String SERVICE_IP = "service.ip";
    private final String SERVICE_PORT = "service.port";
    private final String THREAD_ID = "thread.id";
    private final String CREATED_TIME = "created.time";
    private final String IS_VIRTUAL_THREAD = "isVirtualThread";

    private final String MY_POD_IP = "MY_POD_IP";
    private final String MY_POD_PORT = "MY_POD_PORT";
    private final ThreadFactory threadFactory;
    private List<ThreadListener> threadListeners;
    //ids of threads that were interrupted via restart
    private Set<Long> restartedThreadIdSet = ConcurrentHashMap.newKeySet();
    /**
     * Keyed by Thread.threadId(); an entry lives from thread creation until the task's completion
     * callback removes it.
     */
    private Map<Long, DefaultThreadManager.MetaAndThread> threadMeta = new ConcurrentHashMap<>();


    public DefaultThreadManager(ThreadFactory threadFactory) {
        this.threadListeners = new ArrayList<>();
        this.threadFactory = threadFactory;
    }

    public void addThreadListener(ThreadListener threadListener) {
        this.threadListeners.add(threadListener);
    }

    private String getMyIp() {
        // System.getenv returns null when the variable is unset, so the meta map then receives
        // null for service.ip.
        return System.getenv(MY_POD_IP);
    }

    private String getMyPort() {
        return System.getenv(MY_POD_PORT);
    }

    @PreDestroy
    public void cleanup() throws Exception {
        log.info("Starting cleanup.");
        // ConcurrentHashMap key views are weakly consistent, so entries removed by finishing tasks
        // during this loop cause no ConcurrentModificationException; stop only interrupts, so a
        // task that ignores interrupts keeps running.
        for (Long threadId : threadMeta.keySet()) {
            stop(threadId);
            log.info("Stopping thread {}", threadId);
        }
        log.info("Cleanup completed.");
    }

    private boolean interrupt(long threadId) {
        MetaAndThread metaAndThread = threadMeta.get(threadId);
        // A missing entry means the task already finished or the id was never tracked here.
        if (metaAndThread != null) {
            metaAndThread.thread.interrupt();
            return true;
        } else {
            log.warn("either thread is not active anymore or invalid thread id");
            return false;
        }
    }

    @Override
    public boolean restart(long id) {
        //mark the thread as restarted thread
        if (threadMeta.containsKey(id)) {
            // Only tracked ids are marked, so an unknown id adds nothing and restart just returns
            // false; the rerun happens only once the task actually ends, so a task that swallows
            // the interrupt and keeps going is never run again.
            restartedThreadIdSet.add(id);
        }
        return interrupt(id);
    }

    @Override
    public boolean stop(long id) {
        log.info("interrupting thread with id: {} ", id);
        return interrupt(id);
    }

    private void executeInternal(Runnable r, Map<String, String> meta, boolean isVirtual) {
        // Epoch seconds, so an instant 100 seconds after the epoch gives "100"; the caller's map
        // is written to here and must accept put, and a rerun overwrites these values.
        meta.put(CREATED_TIME, "" + Instant.now().atZone(ZoneOffset.UTC).toEpochSecond());
        meta.put(IS_VIRTUAL_THREAD, "" + isVirtual);
        //id of the thread made for this task: whenComplete may run on the caller's thread
        AtomicLong taskThreadId = new AtomicLong();
        // Each call gets its own executor, and this factory runs for the one task submitted, so
        // taskThreadId and the meta entries describe that single thread.
        ExecutorService executor = threadFactory.getExecutorService(runnable -> {
            Thread thread = threadFactory.createThread(isVirtual, runnable);
            taskThreadId.set(thread.threadId());
            meta.put(THREAD_ID, String.valueOf(thread.threadId()));
            meta.put(SERVICE_IP, getMyIp());
            meta.put(SERVICE_PORT, getMyPort());
            ThreadMetaInfo threadMetaInfo = new ThreadMetaInfo(thread.threadId(), meta);
            threadMeta.put(thread.threadId(), new MetaAndThread(threadMetaInfo, thread));

            //notify events
            threadListeners.forEach(l -> l.handle(new ThreadCreated(new ThreadMetaInfo(thread.threadId(), meta))));
            return thread;
        });
        CompletableFuture<Void> future = CompletableFuture.runAsync(r, executor);
        //completable future swallows exceptions of the task, hence they are handled with whenComplete()
        future.whenComplete((result, ex) -> {
            Long threadId = taskThreadId.get();
            try {
                if (ex != null) {
                    // handleException always rethrows, but the finally block still runs, so the
                    // entry is still removed and any rerun still starts.
                    handleException(ex, threadId);
                }
            } finally {
                if (threadMeta.containsKey(threadId)) {
                    threadMeta.remove(threadId);
                }
                //a restarted task runs again on a new thread
                if (restartedThreadIdSet.remove(threadId)) {
                    // Same Runnable, same meta map and same thread kind; the new thread gets a new
                    // id, which later stop or restart calls must use.
                    executeInternal(r, meta, isVirtual);
                }
            }
        });
    }

    @Override
    public void executeVirtualThread(Runnable r, Map<String, String> meta) {
        executeInternal(r, meta, true);
    }

    @Override
    public void execute(Runnable r, Map<String, String> meta) {
       executeInternal(r, meta, false);
    }

    /**
     * Walks the cause chain because CompletableFuture wraps the task's exception in a
     * CompletionException. For example, a CompletionException around a RuntimeException around an
     * InterruptedException counts as interrupted. visited ends the loop if the chain cycles.
     */
    private void handleException(Throwable e, long threadId) {
        boolean interrupted = false;
        Throwable cause = e;
        Set<Throwable> visited = new HashSet<>();
        while (cause != null && !visited.contains(cause)) {
            if (cause instanceof InterruptedException) {
                interrupted = true;
                break;
            }
            visited.add(cause);
            cause = cause.getCause();
        }
        if (interrupted) {
            // Names whichever thread runs the completion callback, which may differ from the task
            // thread given by threadId.
            log.info("Thread interrupted: {}", Thread.currentThread().getName());
            // The id is still in the set here because the caller's finally block removes it only
            // after this method returns.
            if (restartedThreadIdSet.contains(threadId)) {
                log.info("Thread is restarted");
            }
        } else {
            log.error("Task of thread {} failed", threadId, e);
        }
        throw new RuntimeException(e);
    }

    @Override
    public List<ThreadMetaInfo> getMeta() {
        List<ThreadMetaInfo> result = new ArrayList<>();
        for (Long threadId : threadMeta.keySet()) {
            DefaultThreadManager.MetaAndThread metaAndThread = threadMeta.get(threadId);
            result.add(metaAndThread.meta);
        }
        return result;
    }

    /**
     * Pairs the metadata that getMeta reports with the Thread handle that interrupt needs.
     */
    private class MetaAndThread {
        public ThreadMetaInfo meta;
        public Thread thread;

        public MetaAndThread(ThreadMetaInfo meta, Thread thread) {
            this.meta = meta;
            this.thread = thread;
        }
    }
}
