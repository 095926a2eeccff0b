package com.draralio.smart.v2.ios.tap.reliabletap.core;

/** What a rung reports. UNRESOLVED advances to the next rung; FATAL stops the ladder. */
public enum Outcome {
    /** Recovered; the ladder stops here. */
    RESOLVED,
    /** Didn't work; advance to the next rung. */
    UNRESOLVED,
    /** Unrecoverable; stop immediately, skip remaining rungs. */
    FATAL
}
