/*
 * Exposes thread control over HTTP under /tma. One route writes each tracked thread's id and
 * metadata to the log, and the others stop or restart a thread by id through the ThreadManager.
 */
package com.draralio.threads.manager.controller;

import com.draralio.threads.manager.service.ThreadManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/tma")
public class ThreadManagerAgentController {
    private static final Logger log = LoggerFactory.getLogger(ThreadManagerAgentController.class);

    private final ThreadManager threadManager;

    public ThreadManagerAgentController(ThreadManager threadManager) {
        this.threadManager = threadManager;
    }

    /**
     * Mapped without an HTTP method, so any method matches; the dump goes to the application log,
     * not to the response body.
     */
    @RequestMapping("/thread/info")
    public void dumpThreadInfo() {
        threadManager.getMeta().forEach(meta -> {
            log.info("Thread Id: {}", meta.getThreadId());
            meta.getMeta().forEach((k, v) -> log.info("\t\t{} : {}", k, v));
            log.info("\n");
        });
    }

    @RequestMapping("/thread/{id}/stop")
    public void stopThread(@PathVariable("id") String id) {
        log.info("Stopping thread with id: {}", id);
        // A non-numeric id makes Long.valueOf throw NumberFormatException, and the boolean from
        // stop is not sent back to the client.
        threadManager.stop(Long.valueOf(id));
    }

    @RequestMapping("/thread/{id}/restart")
    public void restartThread(@PathVariable String id) {
        log.info("restarting thread with id: {} ", id);
        threadManager.restart(Long.valueOf(id));
    }
}
