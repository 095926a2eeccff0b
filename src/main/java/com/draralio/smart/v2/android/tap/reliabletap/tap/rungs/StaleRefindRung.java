package com.draralio.smart.v2.android.tap.reliabletap.tap.rungs;

import com.draralio.smart.v2.android.tap.reliabletap.core.DiagnosisContext;
import com.draralio.smart.v2.android.tap.reliabletap.core.Outcome;
import com.draralio.smart.v2.android.tap.reliabletap.core.Rung;
import com.draralio.smart.v2.android.tap.reliabletap.core.Scope;

import org.openqa.selenium.StaleElementReferenceException;

/**
 * tap.staleRefind — a {@code StaleElementReferenceException} killed the tap: re-resolve the locator
 * into a fresh handle, then re-tap. {@code scope: v1}.
 *
 * {@code applies} is the cheap selector predicate (the last failure is a
 * StaleElementReferenceException); the rung re-finds then re-taps.
 */
public final class StaleRefindRung implements Rung {

    @Override public String id() { return "tap.staleRefind"; }

    @Override public Scope scope() { return Scope.V1; }

    @Override
    public boolean applies(DiagnosisContext ctx) {
        // Only the most recent failure counts; a stale exception earlier in the run does not make
        // this rung apply.
        return ctx.lastException instanceof StaleElementReferenceException;
    }

    @Override
    public Outcome run(DiagnosisContext ctx) {
        // Marked before the attempt, so reports show the stale handle even when recovery fails.
        ctx.bundle.stale = true;
        ctx.logger.info("ReliableTap(Android)[" + id() + "]: stale handle detected, re-resolving locator then re-tapping");
        // The find must come first, since tapping the old handle would fail stale again; if the
        // find fails the tap is skipped.
        if (ctx.tryFind() && ctx.tryTap()) {
            ctx.logger.info("ReliableTap(Android)[" + id() + "]: re-tap succeeded after re-resolve, ending recovery");
            return Outcome.RESOLVED;
        }
        ctx.logger.warn("ReliableTap(Android)[" + id() + "]: re-resolve and re-tap failed, retrying or moving to next step");
        return Outcome.UNRESOLVED;
    }
}
