package com.draralio.smart.v2.android.tap.reliabletap.core;

import java.util.List;

/** An ordered list of rungs. Stops at the first resolution; stops on fatal. */
public final class Ladder {

    private final String name;          // ladder name, e.g. "find" or "tap", for log/report tracing
    private final List<Rung> rungs;

    public Ladder(String name, List<Rung> rungs) {
        this.name = name;
        this.rungs = rungs;
    }

    public Outcome climb(DiagnosisContext ctx) {
        for (Rung rung : rungs) {
            // Disabled or inapplicable rungs are neither reported nor added to path.
            if (!ctx.cfg.isRungEnabled(rung)) continue;
            if (!rung.applies(ctx)) continue;
            ctx.reporter.rungAttempted(rung.id());
            // Duration trace: wall time per rung (all attempts), so a slow ladder attributes its real
            // cost at a glance without timestamp arithmetic.
            long rungStart = System.currentTimeMillis();
            // The policy is looked up on every climb, so config changes between climbs apply.
            Outcome outcome = BoundedRetry.run(rung, ctx, ctx.cfg.retriesFor(rung));
            long rungMs = System.currentTimeMillis() - rungStart;
            ctx.logger.info("ReliableTap(Android): [{} ladder] rung {} took {} ms (outcome={})", name, rung.id(), rungMs, outcome);
            // For example: "find.refind 812ms(UNRESOLVED)".
            ctx.mark(rung.id() + " " + rungMs + "ms(" + outcome + ")");
            if (outcome == Outcome.RESOLVED) {
                ctx.reporter.rungWorked(rung.id());
                return outcome;
            }
            // FATAL stops the ladder without reporting rungWorked. An empty or fully skipped
            // ladder returns UNRESOLVED.
            if (outcome == Outcome.FATAL) return outcome;
        }
        return Outcome.UNRESOLVED;
    }

    public String name() { return name; }
}
