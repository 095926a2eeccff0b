package com.draralio.smart.v2.ios.tap.reliabletap.core;

/**
 * One recovery rung. A rung either repairs the hierarchy/interaction state and returns
 * RESOLVED, or reports UNRESOLVED/FATAL. A rung never returns the element itself.
 *
 * A rung MUST NOT retry internally or loop -- all retry/looping is BoundedRetry's job.
 */
public interface Rung {

    /** Stable id for config/diagnosis, e.g. "tap.staleRefind". */
    String id();

    /** Whether this rung belongs to the V1 or V2 ladder. */
    Scope scope();

    /** Precondition predicate: does this rung apply to the current repair state? */
    default boolean applies(DiagnosisContext ctx) {
        // Returning false makes the ladder skip the rung without counting an attempt. UNRESOLVED
        // from run lets BoundedRetry call it again.
        return true;
    }

    /** Run one repair action. Must not retry or loop internally. */
    Outcome run(DiagnosisContext ctx);
}
