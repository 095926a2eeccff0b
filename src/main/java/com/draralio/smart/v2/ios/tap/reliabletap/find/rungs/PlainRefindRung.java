/*
 * Re-runs the locator once through the context and maps its boolean result to RESOLVED or
 * UNRESOLVED, logging either way.
 */
package com.draralio.smart.v2.ios.tap.reliabletap.find.rungs;

import com.draralio.smart.v2.ios.tap.reliabletap.core.DiagnosisContext;
import com.draralio.smart.v2.ios.tap.reliabletap.core.Outcome;
import com.draralio.smart.v2.ios.tap.reliabletap.core.Rung;
import com.draralio.smart.v2.ios.tap.reliabletap.core.Scope;

/** The final find rung, which simply re-runs the locator one more time. */
public final class PlainRefindRung implements Rung {

    /**
     * The id string matches the tag in this rung's log lines, and the scope is V1 like the other
     * find rungs.
     */
    @Override public String id()    { return "find.refind"; }
    @Override public Scope  scope() { return Scope.V1; }

    @Override
    public Outcome run(DiagnosisContext ctx) {
        ctx.logger.info("ReliableTap[find.refind]: re-running the locator on a fresh snapshot");
        // There is no wait or scroll here, so the cost of this rung is one tryFind call.
        if (ctx.tryFind()) {
            ctx.logger.info("ReliableTap[find.refind]: element resolved, ending find recovery");
            return Outcome.RESOLVED;
        }
        ctx.logger.warn(
                "ReliableTap[find.refind]: still not found, retrying or ending find recovery");
        return Outcome.UNRESOLVED;
    }
}
