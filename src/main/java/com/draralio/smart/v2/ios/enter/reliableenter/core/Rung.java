package com.draralio.smart.v2.ios.enter.reliableenter.core;

/** One diagnosis strategy. Returns Outcome: RESOLVED finishes, UNRESOLVED continues, FATAL aborts. */
public interface Rung {
    String id();

    Scope scope();

    /**
     * Returning false skips the rung entirely, without an attempt being reported.
     */
    default boolean applies(EnterDiagnosisContext ctx) {
        return true;
    }

    Outcome run(EnterDiagnosisContext ctx);
}
