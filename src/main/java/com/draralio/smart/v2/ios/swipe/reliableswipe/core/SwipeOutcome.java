package com.draralio.smart.v2.ios.swipe.reliableswipe.core;

/**
 * Result of a single swipe attempt.
 */
public enum SwipeOutcome {
    /**
     * track moved
     */
    MOVED,
    /**
     * end of scrollable content confirmed
     */
    BOUNDARY,
    /**
     * no movement, no confirmed boundary
     */
    FAILED
}
