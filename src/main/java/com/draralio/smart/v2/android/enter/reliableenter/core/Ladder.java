package com.draralio.smart.v2.android.enter.reliableenter.core;

import java.util.List;

/**
 * Executes a sequence of {@link Rung}s in order. For each rung it: skips it when it is not
 * enabled or it {@link Rung#applies doesn't apply}, runs it via
 * {@link BoundedRetry}, returns as soon as one reports {@link Outcome#RESOLVED}, and keeps
 * climbing while it is {@link Outcome#UNRESOLVED}. {@link Outcome#FATAL} short-circuits.
 * If nothing resolves, returns {@link Outcome#UNRESOLVED}.
 */
public final class Ladder {

    private final String name;
    private final List<Rung> rungs;

    public Ladder(String name, List<Rung> rungs) {
        this.name = name;
        this.rungs = rungs;
    }

    public Outcome climb(EnterDiagnosisContext ctx) {
        for (Rung rung : rungs) {
            // The enabled check comes first, so applies() is never called for a disabled rung.
            if (!ctx.cfg.isRungEnabled(rung)) {
                continue;
            }
            if (!rung.applies(ctx)) {
                continue;
            }
            // Reported before running; rungWorked follows only on RESOLVED.
            ctx.reporter.rungAttempted(rung.id());
            long rungStart = System.currentTimeMillis();
            Outcome outcome = BoundedRetry.run(rung, ctx, ctx.cfg.retriesFor(rung));
            // Covers all retry attempts and the settles between them.
            long rungMs = System.currentTimeMillis() - rungStart;
            ctx.logger.info("ReliableEnter(Android): [{} ladder] rung {} took {} ms (outcome={})",
                    name, rung.id(), rungMs, outcome);
            ctx.mark(rung.id() + " " + rungMs + "ms(" + outcome + ")");
            if (outcome == Outcome.RESOLVED) {
                ctx.reporter.rungWorked(rung.id());
                return outcome;
            }
            // FATAL stops the climb without rungWorked, and later rungs do not run.
            if (outcome == Outcome.FATAL) {
                return outcome;
            }
            // UNRESOLVED => climb to the next rung
        }
        // Also the result for an empty rung list or when every rung is skipped.
        return Outcome.UNRESOLVED;
    }

    public String name() {
        return name;
    }
}
