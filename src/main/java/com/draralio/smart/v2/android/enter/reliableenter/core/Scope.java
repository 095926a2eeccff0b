package com.draralio.smart.v2.android.enter.reliableenter.core;

/** Scope of ladder rungs. */
public enum Scope {
    /**
     * Ladder does not read the scope when deciding whether to run a rung.
     */
    V1,
    V2
}
