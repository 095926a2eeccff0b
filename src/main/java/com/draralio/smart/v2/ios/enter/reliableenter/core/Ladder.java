/*
 * Tries recovery rungs one after another in list order, each run through BoundedRetry with its
 * configured retry policy, and stops at the first RESOLVED or FATAL outcome.
 */
package com.draralio.smart.v2.ios.enter.reliableenter.core;

import java.util.List;

/** Runs rungs in order, bounding each, until one resolves or fails fatally, or all fall through. */
public final class Ladder {
    private final String name;
    private final List<Rung> rungs;

    public Ladder(String name, List<Rung> rungs) {
        this.name = name;
        this.rungs = rungs;
    }

    public Outcome climb(EnterDiagnosisContext ctx) {
        for (Rung r : rungs) {
            // Disabled or non-applicable rungs are skipped without a report, log line or path
            // entry.
            if (!ctx.cfg.isRungEnabled(r) || !r.applies(ctx)) continue;
            ctx.reporter.rungAttempted(r.id());
            long rungStart = System.currentTimeMillis();
            Outcome outcome = BoundedRetry.run(r, ctx, ctx.cfg.retriesFor(r));
            long rungMs = System.currentTimeMillis() - rungStart;
            ctx.logger.info("ReliableEnter: [{} ladder] rung {} took {} ms (outcome={})",
                    name, r.id(), rungMs, outcome);
            ctx.mark(r.id() + " " + rungMs + "ms(" + outcome + ")");
            if (outcome == Outcome.RESOLVED) {
                ctx.reporter.rungWorked(r.id());
                return outcome;
            }
            // FATAL ends the climb without reporting rungWorked; UNRESOLVED moves on to the next
            // rung, and an empty or all-skipped list also ends UNRESOLVED.
            if (outcome == Outcome.FATAL) return outcome;
        }
        return Outcome.UNRESOLVED;
    }

    public String name() {
        return name;
    }
}
