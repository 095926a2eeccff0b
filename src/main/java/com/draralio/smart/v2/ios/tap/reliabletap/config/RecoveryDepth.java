package com.draralio.smart.v2.ios.tap.reliabletap.config;

/**
 * How deep the handler may go: which V1 rungs the recovery ladders may use.
 */
public enum RecoveryDepth {
    /** Suppress every rung; failures are not self-healed. */
    OFF,
    /** Only the conservative core (re-find rungs and coordinate fallback). */
    MINIMAL,
    /** All V1 rungs available. */
    FULL
}
