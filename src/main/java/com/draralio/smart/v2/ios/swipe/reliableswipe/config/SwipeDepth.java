package com.draralio.smart.v2.ios.swipe.reliableswipe.config;

/**
 * How many swipe strategies are enabled.
 */
public enum SwipeDepth {
    /**
     * no strategies
     */
    OFF,
    /**
     * of the V1 strategies only "drag"; V2 strategies still follow their flag
     */
    MINIMAL,
    /**
     * all V1 strategies; V2 strategies still follow their flag
     */
    FULL
}
