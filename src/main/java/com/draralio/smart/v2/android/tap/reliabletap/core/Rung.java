package com.draralio.smart.v2.android.tap.reliabletap.core;

/** A recovery rung: probe -> (fix) -> retry. Implemented per ladder; the engine stays generic. */
public interface Rung {

    /** Stable id, e.g. "tap.keyboard", reported per step. */
    String id();

    /**
     * A rung scoped V2 is never enabled, so it never runs.
     */
    Scope scope();

    /** Whether this rung should run for the current context. */
    default boolean applies(DiagnosisContext ctx) {
        return true;
    }

    /**
     * UNRESOLVED allows a retry or the next rung; FATAL ends the whole ladder.
     */
    Outcome run(DiagnosisContext ctx);
}
