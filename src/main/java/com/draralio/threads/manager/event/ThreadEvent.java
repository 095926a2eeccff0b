package com.draralio.threads.manager.event;

/**
 * Listeners receive this base type and pick out subtypes with instanceof.
 */
public class ThreadEvent {
    //this is like parent event other subtypes can extend
}
