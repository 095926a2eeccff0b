package com.draralio.smart.v2.android.swipe.reliableswipe.config;

/**
 * OFF is checked before scope, so it disables V2 strategies too.
 */
public enum SwipeDepth {
    /** Disables every strategy. */
    OFF,
    /** Of the V1 strategies, only "drag". */
    MINIMAL,
    /** Every V1 strategy. */
    FULL
}
