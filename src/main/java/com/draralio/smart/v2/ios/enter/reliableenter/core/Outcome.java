package com.draralio.smart.v2.ios.enter.reliableenter.core;

/** Result of a rung, retry pass, or whole ladder. */
public enum Outcome {
    /**
     * BoundedRetry and Ladder also return UNRESOLVED when attempts or rungs run out.
     */
    RESOLVED, UNRESOLVED, FATAL
}
