package com.draralio.smart.v2.ios.enter.reliableenter.core;

/** Modes that execute a rung. */
public enum Scope {
    /**
     * Every find rung here returns V1.
     */
    V1, V2
}
