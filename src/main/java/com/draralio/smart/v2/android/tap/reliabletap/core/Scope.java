package com.draralio.smart.v2.android.tap.reliabletap.core;

/** Rung scope. V2 rungs are never enabled by {@code RecoveryConfig.isRungEnabled}. */
public enum Scope {
    V1,
    /**
     * Rungs with this scope are skipped at every depth, including FULL.
     */
    V2
}
