package com.draralio.smart.v2.android.swipe.reliableswipe;

/**
 * How the engine should drive the swipe.
 */
public enum Mode {
    /** Swipe until the target element is brought into view. */
    TO_ELEMENT,
    /** Perform a fixed number of swipes (no element involved). */
    FIXED
}
