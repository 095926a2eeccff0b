package com.draralio.smart.v2.android.tap.reliabletap.config;

/**
 * Recovery depth: controls which rungs of the ladder are allowed to run.
 */
public enum RecoveryDepth {
    /** OFF: no recovery at all, every rung is disabled. */
    OFF,
    /** Minimal: only re-find rungs and the coordinate tap. */
    MINIMAL,
    /** FULL (default): every V1 rung enabled. */
    FULL
}
