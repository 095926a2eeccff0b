package com.draralio.smart.v2.android.tap.reliabletap.core;

/** Result of running a rung or a ladder. */
public enum Outcome {
    /** The rung fixed it; stop the ladder and report worked. */
    RESOLVED,
    /** Not resolved; continue to the next rung. */
    UNRESOLVED,
    /** Give up; surface this failure. */
    FATAL
}
