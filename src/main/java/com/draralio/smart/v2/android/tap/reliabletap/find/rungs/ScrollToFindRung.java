/*
 * Looks for a missing element by scrolling in the configured direction and re-running the locator
 * after each pass. It stops early when a scroll cannot advance, and it returns RESOLVED on the
 * first successful find.
 */
package com.draralio.smart.v2.android.tap.reliabletap.find.rungs;

import com.draralio.smart.v2.android.tap.reliabletap.AndroidOps;
import com.draralio.smart.v2.android.tap.reliabletap.core.DiagnosisContext;
import com.draralio.smart.v2.android.tap.reliabletap.core.Outcome;
import com.draralio.smart.v2.android.tap.reliabletap.core.Rung;
import com.draralio.smart.v2.android.tap.reliabletap.core.Scope;

/** Scrolls in the configured direction up to N passes, re-finding after each. */
public final class ScrollToFindRung implements Rung {

    @Override
    public String id() {
        return "find.scroll";
    }

    @Override
    public Scope scope() {
        return Scope.V1;
    }

    @Override
    public Outcome run(DiagnosisContext ctx) {
        // If maxPasses is zero or negative, the loop never runs and the rung returns UNRESOLVED
        // without scrolling.
        int maxPasses = ctx.cfg.scrollMaxPasses;
        String direction = ctx.cfg.scrollDirection;
        ctx.logger.info("ReliableTap(Android)[" + id() + "]: element not found, scrolling " + direction
                + " up to " + maxPasses + " passes to locate it");
        // Trace: with maxPasses 3 and the element appearing after the second scroll, the rung does
        // two scrolls, two settles and two finds, then returns RESOLVED.
        for (int pass = 1; pass <= maxPasses; pass++) {
            boolean scrolled = AndroidOps.scroll(ctx.driver, direction);
            // A false result from scroll means the view could not move further, so the remaining
            // passes are abandoned instead of re-finding on an unchanged screen.
            if (!scrolled) {
                ctx.logger.info("ReliableTap(Android)[" + id() + "]: scroll could not advance at pass "
                        + pass + ", stopping scroll attempts");
                break;
            }
            // The settle wait sits between the scroll and the find, so the lookup runs after the
            // configured pause rather than mid-scroll.
            ctx.sleep(ctx.cfg.waits.scrollPassSettle);
            if (ctx.tryFind()) {
                ctx.logger.info("ReliableTap(Android)[" + id() + "]: element resolved after " + pass
                        + " scroll pass(es), ending find recovery");
                return Outcome.RESOLVED;
            }
            ctx.logger.debug("ReliableTap(Android)[" + id() + "]: not found after pass " + pass
                    + ", continuing to scroll");
        }
        ctx.logger.warn("ReliableTap(Android)[" + id() + "]: element not found after scrolling, "
                + "moving to next step");
        return Outcome.UNRESOLVED;
    }
}
