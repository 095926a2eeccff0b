/*
 * Performs one re-find through the context and maps the result to an outcome. It has no sleep or
 * poll of its own.
 */
package com.draralio.smart.v2.ios.tap.reliabletap.find.rungs;

import com.draralio.smart.v2.ios.tap.reliabletap.core.DiagnosisContext;
import com.draralio.smart.v2.ios.tap.reliabletap.core.Outcome;
import com.draralio.smart.v2.ios.tap.reliabletap.core.Rung;
import com.draralio.smart.v2.ios.tap.reliabletap.core.Scope;

/** Re-runs the find to give a slow page a chance to settle. */
public final class WaitForPageRung implements Rung {

    @Override public String id()    { return "find.waitForPage"; }
    @Override public Scope  scope() { return Scope.V1; }

    @Override
    public Outcome run(DiagnosisContext ctx) {
        ctx.logger.info(
                "ReliableTap[find.waitForPage]: element not found, re-finding to allow the page to settle");
        // The logic is the same as the final re-find rung. Only their position in the ladder,
        // first versus last, tells them apart.
        if (ctx.tryFind()) {
            ctx.logger.info("ReliableTap[find.waitForPage]: element resolved, ending find recovery");
            return Outcome.RESOLVED;
        }
        ctx.logger.warn(
                "ReliableTap[find.waitForPage]: still not found, retrying or moving to next step");
        return Outcome.UNRESOLVED;
    }
}
