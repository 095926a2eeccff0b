/*
 * Searches for a missing element by scrolling in the configured direction and running the locator
 * again after each pass. The rung resolves on the first pass whose find succeeds, and it stops
 * early when a scroll cannot advance.
 */
package com.draralio.smart.v2.android.enter.reliableenter.find.rungs;

import com.draralio.smart.v2.android.tap.reliabletap.AndroidOps;
import com.draralio.smart.v2.android.enter.reliableenter.core.EnterDiagnosisContext;
import com.draralio.smart.v2.android.enter.reliableenter.core.Outcome;
import com.draralio.smart.v2.android.enter.reliableenter.core.Rung;
import com.draralio.smart.v2.android.enter.reliableenter.core.Scope;

public final class ScrollToFindRung implements Rung {

  @Override public String id() { return "find.scroll"; }
  @Override public Scope scope() { return Scope.V1; }

  @Override public Outcome run(EnterDiagnosisContext ctx) {
    int maxPasses = ctx.cfg.scrollMaxPasses;
    String direction = ctx.cfg.scrollDirection;
    ctx.logger.info("ReliableEnter(Android)[" + id() + "]: element not found, scrolling "
        + direction + " up to " + maxPasses + " passes to locate it");
    // Passes count from 1. With scrollMaxPasses set to 3, the loop scrolls at most three times. A
    // value of 0 or less skips the loop and returns UNRESOLVED at once.
    for (int pass = 1; pass <= maxPasses; pass++) {
      boolean scrolled = AndroidOps.scroll(ctx.driver, direction);
      // A false result from scroll ends every remaining pass, and no further find is attempted.
      if (!scrolled) {
        ctx.logger.info("ReliableEnter(Android)[" + id() + "]: scroll could not advance at pass " + pass + ", stopping scroll attempts");
        break;
      }
      // The settle wait runs before the find, so the locator reads the screen after the scroll has
      // come to rest.
      ctx.sleep(ctx.cfg.waits.scrollPassSettle);
      if (ctx.tryFind()) {
        ctx.logger.info("ReliableEnter(Android)[" + id() + "]: element resolved after " + pass + " scroll pass(es), ending find recovery");
        return Outcome.RESOLVED;
      }
      ctx.logger.debug("ReliableEnter(Android)[" + id() + "]: not found after pass " + pass + ", continuing to scroll");
    }
    ctx.logger.warn("ReliableEnter(Android)[" + id() + "]: element not found after scrolling, moving to next step");
    return Outcome.UNRESOLVED;
  }
}
