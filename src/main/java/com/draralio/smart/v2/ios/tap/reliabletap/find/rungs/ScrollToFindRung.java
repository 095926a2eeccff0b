/*
 * Scrolls the page in the configured direction and re-runs the locator after each pass, stopping
 * early when the element resolves or a scroll cannot advance. The pass count, direction and settle
 * wait all come from ctx.cfg.
 */
package com.draralio.smart.v2.ios.tap.reliabletap.find.rungs;

import com.draralio.smart.v2.ios.tap.reliabletap.AppiumOps;
import com.draralio.smart.v2.ios.tap.reliabletap.core.DiagnosisContext;
import com.draralio.smart.v2.ios.tap.reliabletap.core.Outcome;
import com.draralio.smart.v2.ios.tap.reliabletap.core.Rung;
import com.draralio.smart.v2.ios.tap.reliabletap.core.Scope;

/** Scrolls the page to bring the target into view, then re-finds it. */
public final class ScrollToFindRung implements Rung {

    @Override public String id()    { return "find.scroll"; }
    @Override public Scope  scope() { return Scope.V1; }

    @Override
    public Outcome run(DiagnosisContext ctx) {
        int maxPasses = ctx.cfg.scrollMaxPasses;
        String direction = ctx.cfg.scrollDirection;
        ctx.logger.info(
                "ReliableTap[find.scroll]: element not found, scrolling " + direction + " up to "
                        + maxPasses + " passes to locate it");
        // Runs at most scrollMaxPasses times; zero or less skips the loop and returns UNRESOLVED
        // without scrolling. With 3 passes and the element found on pass 2, there are two scrolls
        // and two finds.
        for (int pass = 1; pass <= maxPasses; pass++) {
            boolean scrolled = AppiumOps.scroll(ctx.driver, direction);
            // A false result from scroll means the page did not move, so the remaining passes are
            // skipped and the rung returns UNRESOLVED.
            if (!scrolled) {
                ctx.logger.info("ReliableTap[find.scroll]: scroll could not advance at pass "
                        + pass + ", stopping scroll attempts");
                break;
            }
            // The settle wait comes before the find, so the locator runs against the page after
            // the scroll has had time to finish.
            ctx.sleep(ctx.cfg.waits.scrollPassSettle);
            if (ctx.tryFind()) {
                ctx.logger.info("ReliableTap[find.scroll]: element resolved after " + pass
                        + " scroll pass(es), ending find recovery");
                return Outcome.RESOLVED;
            }
            ctx.logger.debug(
                    "ReliableTap[find.scroll]: not found after pass " + pass
                            + ", continuing to scroll");
        }
        ctx.logger.warn(
                "ReliableTap[find.scroll]: element not found after scrolling, moving to next step");
        return Outcome.UNRESOLVED;
    }
}
