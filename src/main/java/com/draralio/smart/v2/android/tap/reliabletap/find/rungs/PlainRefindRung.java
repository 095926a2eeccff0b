/*
 * A find rung that runs the locator one more time, with no scroll or context change, and returns
 * RESOLVED only when tryFind succeeds.
 */
package com.draralio.smart.v2.android.tap.reliabletap.find.rungs;

import com.draralio.smart.v2.android.tap.reliabletap.core.DiagnosisContext;
import com.draralio.smart.v2.android.tap.reliabletap.core.Outcome;
import com.draralio.smart.v2.android.tap.reliabletap.core.Rung;
import com.draralio.smart.v2.android.tap.reliabletap.core.Scope;

/** Final v1 find rung: one more attempt to locate the element. */
public final class PlainRefindRung implements Rung {

    @Override
    public String id() {
        // The same id is used as the rung identifier and as the tag in this rung's log lines.
        return "find.refind";
    }

    @Override
    public Scope scope() {
        return Scope.V1;
    }

    @Override
    public Outcome run(DiagnosisContext ctx) {
        ctx.logger.info("ReliableTap(Android)[" + id() + "]: re-running the locator on a fresh snapshot");
        // This is a single immediate attempt, with no sleep or retry inside the rung.
        if (ctx.tryFind()) {
            ctx.logger.info("ReliableTap(Android)[" + id() + "]: element resolved, ending find recovery");
            return Outcome.RESOLVED;
        }
        ctx.logger.warn("ReliableTap(Android)[" + id() + "]: still not found, retrying or ending find recovery");
        return Outcome.UNRESOLVED;
    }
}
