package com.draralio.smart.v2.android.enter.reliableenter.core;

/** Result of a rung or ladder step. */
public enum Outcome {
    /** The step fixed the problem. */
    RESOLVED,
    /** The step did not resolve it; continue to the next step in the ladder. */
    UNRESOLVED,
    /** Unrecoverable; stop the ladder. */
    FATAL
}
