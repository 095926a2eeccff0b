/*
 * Tries to bring the target on screen with scrollToVisible in the configured direction, then waits
 * scrollPassSettle. It re-finds the element and retypes through ctx.tryType. The rung resolves
 * only when the scroll reported success, the find succeeded and tryType returned true.
 */
package com.draralio.smart.v2.android.enter.reliableenter.recovery.rungs;

import com.draralio.smart.v2.android.tap.reliabletap.AndroidOps;
import com.draralio.smart.v2.android.enter.reliableenter.core.EnterDiagnosisContext;
import com.draralio.smart.v2.android.enter.reliableenter.core.Outcome;
import com.draralio.smart.v2.android.enter.reliableenter.core.Rung;
import com.draralio.smart.v2.android.enter.reliableenter.core.Scope;

public final class RelocateRetypeRung implements Rung {

  @Override public String id() { return "enter.relocate"; }
  @Override public Scope scope() { return Scope.V1; }

  @Override public Outcome run(EnterDiagnosisContext ctx) {
    ctx.logger.info("ReliableEnter(Android)[" + id() + "]: bringing element into view by scrolling");
    boolean scrolled = AndroidOps.scrollToVisible(ctx.driver, ctx.cfg.scrollDirection);
    // The settle wait runs whether or not the scroll succeeded.
    ctx.sleep(ctx.cfg.waits.scrollPassSettle);
    // The && short-circuits, so a failed scroll skips the find entirely and falls through to the
    // final "could not bring into view" branch.
    if (scrolled && ctx.tryFind()) {
      if (ctx.tryType()) {
        ctx.logger.info("ReliableEnter(Android)[" + id() + "]: retype after relocating matched, ending recovery");
        return Outcome.RESOLVED;
      }
      ctx.logger.warn("ReliableEnter(Android)[" + id() + "]: retype after relocating still mismatched, moving to next step");
      return Outcome.UNRESOLVED;
    }
    ctx.logger.warn("ReliableEnter(Android)[" + id() + "]: could not bring element into view, moving to next step");
    return Outcome.UNRESOLVED;
  }
}
