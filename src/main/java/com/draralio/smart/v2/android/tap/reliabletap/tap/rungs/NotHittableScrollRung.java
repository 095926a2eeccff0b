package com.draralio.smart.v2.android.tap.reliabletap.tap.rungs;

import com.draralio.smart.v2.android.tap.reliabletap.AndroidOps;
import com.draralio.smart.v2.android.tap.reliabletap.core.DiagnosisContext;
import com.draralio.smart.v2.android.tap.reliabletap.core.Outcome;
import com.draralio.smart.v2.android.tap.reliabletap.core.Rung;
import com.draralio.smart.v2.android.tap.reliabletap.core.Scope;

/**
 * tap.notHittable — the element exists but is not hittable or has zero size: scroll toward it then
 * re-tap. Bounded by {@code scrollMaxPasses} scroll attempts (stopping early when a scroll fails),
 * then give up (UNRESOLVED). Scope {@code v1}.
 */
public final class NotHittableScrollRung implements Rung {

    @Override public String id() { return "tap.notHittable"; }

    @Override public Scope scope() { return Scope.V1; }

    @Override
    public boolean applies(DiagnosisContext ctx) {
        // Element exists but is not actionable (covered/off-screen) or has zero size.
        boolean hittable = AndroidOps.isHittable(ctx.element());
        boolean zero = AndroidOps.isZeroSize(ctx.element());
        ctx.bundle.hittable = hittable;
        // The rect is captured as text before any scroll moves the element, so the report shows
        // where it was when the tap failed.
        ctx.bundle.rect = AndroidOps.rect(ctx.element()).toString();
        return !hittable || zero;
    }

    @Override
    public Outcome run(DiagnosisContext ctx) {
        ctx.logger.info("ReliableTap(Android)[" + id() + "]: element not hittable or zero-size, scrolling toward it then re-tapping");
        // With scrollMaxPasses of 0 or less the loop never runs and the rung returns UNRESOLVED
        // without scrolling.
        for (int pass = 1; pass <= ctx.cfg.scrollMaxPasses; pass++) {
            boolean scrolled = AndroidOps.scrollToVisible(ctx.driver, ctx.cfg.scrollDirection);
            ctx.logger.debug("ReliableTap(Android)[" + id() + "]: scroll pass " + pass + " " + (scrolled ? "issued" : "failed"));
            ctx.sleep(ctx.cfg.waits.notHittableSettle);
            // Re-find first so hittability and size are read from a fresh handle after the scroll;
            // the tap is tried only when both checks pass.
            if (ctx.tryFind() && AndroidOps.isHittable(ctx.element())
                    && !AndroidOps.isZeroSize(ctx.element()) && ctx.tryTap()) {
                ctx.logger.info("ReliableTap(Android)[" + id() + "]: re-tap succeeded after scroll pass " + pass + ", ending recovery");
                return Outcome.RESOLVED;
            }
            // The re-tap check above runs before this break, so even a failed scroll pass gets one
            // re-find and re-tap attempt.
            if (!scrolled) break;   // nothing more to scroll
        }
        ctx.logger.warn("ReliableTap(Android)[" + id() + "]: re-tap failed after scrolling, moving to next step");
        return Outcome.UNRESOLVED;
    }
}
