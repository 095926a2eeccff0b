/*
 * A find rung that makes one more locator attempt, returning RESOLVED if tryFind succeeds and
 * UNRESOLVED otherwise. As the first rung in the find ladder, it runs before any scrolling or
 * context switching.
 */
package com.draralio.smart.v2.android.tap.reliabletap.find.rungs;

import com.draralio.smart.v2.android.tap.reliabletap.core.DiagnosisContext;
import com.draralio.smart.v2.android.tap.reliabletap.core.Outcome;
import com.draralio.smart.v2.android.tap.reliabletap.core.Rung;
import com.draralio.smart.v2.android.tap.reliabletap.core.Scope;

/** Re-finds the element in case the page was still rendering. */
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
    public Outcome run(DiagnosisContext ctx) {
        ctx.logger.info("ReliableTap(Android)[" + id() + "]: element not found, re-finding to allow the page to settle");
        // The rung adds no sleep of its own; this single tryFind call is the whole attempt.
        if (ctx.tryFind()) {
            ctx.logger.info("ReliableTap(Android)[" + id() + "]: element resolved, ending find recovery");
            return Outcome.RESOLVED;
        }
        ctx.logger.warn("ReliableTap(Android)[" + id() + "]: still not found, retrying or moving to next step");
        return Outcome.UNRESOLVED;
    }
}
