/*
 * Walks rungs in list order, skipping any the config disables or whose applies() is false, and
 * runs each through BoundedRetry under its per-rung retry policy. Every run is timed, logged and
 * appended to the context path; RESOLVED reports the rung as worked, FATAL returns at once, and
 * running out of rungs yields UNRESOLVED.
 */
package com.draralio.smart.v2.ios.tap.reliabletap.core;

import com.draralio.smart.v2.ios.tap.reliabletap.config.RecoveryConfig;

import java.util.List;

/** Walks an ordered list of rungs; first RESOLVED wins, FATAL stops, else UNRESOLVED. */
public final class Ladder {

    private final String name;
    private final List<Rung> rungs;

    public Ladder(String name, List<Rung> rungs) {
        this.name = name;
        this.rungs = rungs;
    }

    public Outcome climb(DiagnosisContext ctx) {
        RecoveryConfig cfg = ctx.cfg;
        for (Rung rung : rungs) {
            // The config filter runs first, so a disabled rung's applies() is never evaluated.
            if (!cfg.isRungEnabled(rung)) continue;
            if (!rung.applies(ctx)) continue;

            ctx.reporter.rungAttempted(rung.id());
            long rungStart = System.currentTimeMillis();
            Outcome outcome = BoundedRetry.run(rung, ctx, cfg.retriesFor(rung));
            long rungMs = System.currentTimeMillis() - rungStart;
            ctx.logger.info("ReliableTap: [{} ladder] rung {} took {} ms (outcome={})",
                    name, rung.id(), rungMs, outcome);
            ctx.mark(rung.id() + " " + rungMs + "ms(" + outcome + ")");

            if (outcome == Outcome.RESOLVED) {
                ctx.reporter.rungWorked(rung.id());
                return outcome;
            }
            if (outcome == Outcome.FATAL) return outcome;
        }
        return Outcome.UNRESOLVED;
    }

    public String name() { return name; }
}
