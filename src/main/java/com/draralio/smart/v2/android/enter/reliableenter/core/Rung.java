package com.draralio.smart.v2.android.enter.reliableenter.core;

/**
 * A single recovery step in a {@link Ladder}, so recovery steps can be composed as an
 * ordered ladder.
 */
public interface Rung {

    /** Stable id, used for reporting. */
    String id();

    /** Scope this rung belongs to. */
    Scope scope();

    /** Whether this rung is relevant for the current context. Defaults to always. */
    default boolean applies(EnterDiagnosisContext ctx) {
        // Checked only after the rung is enabled; a false here skips the rung without reporting an
        // attempt.
        return true;
    }

    /** Perform one attempt and report whether it resolved the failure. */
    Outcome run(EnterDiagnosisContext ctx);
}
