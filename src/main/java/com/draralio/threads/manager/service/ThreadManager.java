/*
 * Contract for running tasks on tracked threads with metadata, and for stopping or restarting them
 * by thread id.
 */
package com.draralio.threads.manager.service;

import java.util.Map;

public interface ThreadManager extends MetaProvider {
    boolean restart(long id);
    boolean stop(long id);
    void executeVirtualThread(Runnable r, Map<String, String> meta);
    void execute(Runnable r, Map<String, String> meta);
}
