/*
 * Handles an element that is not hittable or has zero size by scrolling it into view, waiting a
 * configured settle time and re-tapping once. The check in applies also writes the hittable flag
 * and the rect text into the bundle.
 */
package com.draralio.smart.v2.ios.tap.reliabletap.tap.rungs;

import com.draralio.smart.v2.ios.tap.reliabletap.AppiumOps;
import com.draralio.smart.v2.ios.tap.reliabletap.core.DiagnosisContext;
import com.draralio.smart.v2.ios.tap.reliabletap.core.Outcome;
import com.draralio.smart.v2.ios.tap.reliabletap.core.Rung;
import com.draralio.smart.v2.ios.tap.reliabletap.core.Scope;

/** Element not hittable or zero-size: scroll into view, re-tap. */
public final class NotHittableScrollRung implements Rung {

    @Override
    public String id() { return "tap.notHittable"; }

    @Override
    public Scope scope() { return Scope.V1; }

    @Override
    public boolean applies(DiagnosisContext ctx) {
        boolean hittable = AppiumOps.isHittable(ctx.element());
        boolean zeroSize = AppiumOps.isZeroSize(ctx.element());
        ctx.bundle.hittable = hittable;
        // Recorded whether or not the rung applies; element() is queried again here, as in the two
        // checks above.
        ctx.bundle.rect = AppiumOps.rect(ctx.element()).toString();
        return !hittable || zeroSize;
    }

    @Override
    public Outcome run(DiagnosisContext ctx) {
        ctx.logger.info("ReliableTap[" + id() + "]: element not hittable or zero-size, scrolling into view then re-tapping");
        // The scroll result is only logged; the settle wait and re-tap still happen when scrolling
        // failed.
        boolean scrolled = AppiumOps.scrollToVisible(ctx.driver, ctx.element());
        ctx.logger.debug("ReliableTap[" + id() + "]: scrollToVisible " + (scrolled ? "issued" : "failed"));
        ctx.sleep(ctx.cfg.waits.notHittableSettle);
        if (ctx.tryTap()) {
            ctx.logger.info("ReliableTap[" + id() + "]: re-tap succeeded after scroll, ending recovery");
            return Outcome.RESOLVED;
        }
        ctx.logger.warn("ReliableTap[" + id() + "]: re-tap failed after scroll, moving to next step");
        return Outcome.UNRESOLVED;
    }
}
