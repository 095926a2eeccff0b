/*
 * Callback that receives each ThreadEvent the manager publishes, such as ThreadCreated.
 */
package com.draralio.threads.manager.listener;

import com.draralio.threads.manager.event.ThreadEvent;

public interface ThreadListener {
    void handle(ThreadEvent event);
}
