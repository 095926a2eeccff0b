package com.draralio.smart.v2.ios.tap.reliabletap.core;

/** Which ladder a rung belongs to. */
public enum Scope {
    /**
     * V1 rungs pass the scope check; depth alone decides whether they run.
     */
    V1,
    /** V2 rungs are never enabled by RecoveryConfig. */
    V2
}
