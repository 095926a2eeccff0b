/*
 * First find rung: re-runs the locator once per attempt and returns RESOLVED when it finds the
 * element, otherwise UNRESOLVED.
 */
package com.draralio.smart.v2.ios.enter.reliableenter.find.rungs;

import com.draralio.smart.v2.ios.enter.reliableenter.core.EnterDiagnosisContext;
import com.draralio.smart.v2.ios.enter.reliableenter.core.Outcome;
import com.draralio.smart.v2.ios.enter.reliableenter.core.Rung;
import com.draralio.smart.v2.ios.enter.reliableenter.core.Scope;

/** Re-find the element, giving the page time to settle between retries. */
public final class WaitForPageRung implements Rung {
    @Override
    public String id() {
        return "find.waitForPage";
    }

    @Override
    public Scope scope() {
        return Scope.V1;
    }

    @Override
    public Outcome run(EnterDiagnosisContext ctx) {
        ctx.logger.info("ReliableEnter[find.waitForPage]: element not found, re-finding to allow the page to settle");
        // No wait happens here; the pause between attempts comes from BoundedRetry's settle
        // duration, which is slept only between unresolved attempts, never after the last one.
        if (ctx.tryFind()) {
            ctx.logger.info("ReliableEnter[find.waitForPage]: element resolved, ending find recovery");
            return Outcome.RESOLVED;
        }
        ctx.logger.warn("ReliableEnter[find.waitForPage]: still not found, retrying or moving to next step");
        // UNRESOLVED lets BoundedRetry try again or the ladder move on to scrolling.
        return Outcome.UNRESOLVED;
    }
}
