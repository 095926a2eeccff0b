package com.draralio.smart.v2.ios.swipe.reliableswipe.core;

/**
 * One swipe technique — the single contract every swipe strategy implements.
 */
public interface SwipeStrategy {

    /**
     * Stable identifier (e.g. "drag").
     */
    String id();

    /**
     * Legacy v1 logic vs new v2-only technique.
     */
    Scope scope();

    /**
     * Send one swipe attempt in the requested direction.
     */
    void perform(SwipeContext ctx);
}
