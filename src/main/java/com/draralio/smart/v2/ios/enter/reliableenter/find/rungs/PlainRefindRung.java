/*
 * Re-runs the field's locator once via the context's tryFind and reports RESOLVED on success,
 * otherwise UNRESOLVED so BoundedRetry may try again or the ladder moves on.
 */
package com.draralio.smart.v2.ios.enter.reliableenter.find.rungs;

import com.draralio.smart.v2.ios.enter.reliableenter.core.EnterDiagnosisContext;
import com.draralio.smart.v2.ios.enter.reliableenter.core.Outcome;
import com.draralio.smart.v2.ios.enter.reliableenter.core.Rung;
import com.draralio.smart.v2.ios.enter.reliableenter.core.Scope;

/** Last diagnosis attempt: plain re-find on a fresh snapshot (just re-running the locator). */
public final class PlainRefindRung implements Rung {
    @Override
    public String id() {
        return "find.refind";
    }

    @Override
    public Scope scope() {
        return Scope.V1;
    }

    @Override
    public Outcome run(EnterDiagnosisContext ctx) {
        ctx.logger.info("ReliableEnter[find.refind]: re-running the locator on a fresh snapshot");
        // tryFind records any lookup exception in the context, so the last failure is kept for the
        // report.
        if (ctx.tryFind()) {
            ctx.logger.info("ReliableEnter[find.refind]: element resolved, ending find recovery");
            return Outcome.RESOLVED;
        }
        ctx.logger.warn("ReliableEnter[find.refind]: still not found, retrying or ending find recovery");
        // Never FATAL, so this rung cannot abort the climb.
        return Outcome.UNRESOLVED;
    }
}
