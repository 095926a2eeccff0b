package com.draralio.smart.v2.ios.swipe.reliableswipe.core;

/**
 * Scope label — every strategy declares V1 vs V2.
 */
public enum Scope {
    /**
     * inherited from legacy v1 logic
     */
    V1,
    /**
     * new in v2
     */
    V2
}
