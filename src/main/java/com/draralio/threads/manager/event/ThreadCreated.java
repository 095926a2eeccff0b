/*
 * Event passed to listeners when the manager makes a thread, carrying that thread's id and
 * metadata.
 */
package com.draralio.threads.manager.event;

import com.draralio.threads.manager.service.ThreadMetaInfo;

public class ThreadCreated extends ThreadEvent {
    private final ThreadMetaInfo threadMetaInfo;

    public ThreadCreated(ThreadMetaInfo threadMetaInfo) {
        this.threadMetaInfo = threadMetaInfo;
    }

    public ThreadMetaInfo getThreadMetaInfo() {
        return threadMetaInfo;
    }
}
