/*
 * Forms the third recovery rung: it scrolls the current element into the viewport, waits, re-finds
 * it, and retypes. It fails fast with UNRESOLVED if scrolling reports false or the re-find fails.
 * Otherwise the result of tryType alone decides between RESOLVED and moving on to the W3C Actions
 * rung.
 */
package com.draralio.smart.v2.ios.enter.reliableenter.recovery.rungs;

import com.draralio.smart.v2.ios.enter.reliableenter.EnterOps;
import com.draralio.smart.v2.ios.enter.reliableenter.core.EnterDiagnosisContext;
import com.draralio.smart.v2.ios.enter.reliableenter.core.Outcome;
import com.draralio.smart.v2.ios.enter.reliableenter.core.Rung;
import com.draralio.smart.v2.ios.enter.reliableenter.core.Scope;

/** Rung 3 (relocate): bring the element into the visible viewport by scrolling, re-find it, then retype. Ends recovery only
 *  if that retype matches. */
public final class RelocateRetypeRung implements Rung {

  @Override public String id() { return "enter.relocate"; }
  @Override public Scope scope() { return Scope.V1; }

  @Override
  public Outcome run(EnterDiagnosisContext ctx) {
    ctx.logger.info("ReliableEnter[enter.relocate]: bringing element into view by scrolling");
    // Scrolling uses the element reference held before the re-find below.
    boolean scrolled = EnterOps.scrollToVisible(ctx.driver, ctx.target.current());
    // The scroll settle wait runs even when scrolling returned false, before that result is
    // checked.
    ctx.sleep(ctx.cfg.waits.scrollPassSettle);
    // Because of short-circuit evaluation, the re-find is attempted only when the scroll
    // succeeded.
    if (!scrolled || !ctx.tryFind()) {
      ctx.logger.warn("ReliableEnter[enter.relocate]: could not bring element into view, moving to next step");
      return Outcome.UNRESOLVED;
    }
    // This rung does no explicit clear of its own. A true result from tryType is what ends
    // recovery.
    if (ctx.tryType()) {
      ctx.logger.info("ReliableEnter[enter.relocate]: retype after relocating matched, ending recovery");
      return Outcome.RESOLVED;
    }
    ctx.logger.warn("ReliableEnter[enter.relocate]: retype after relocating still mismatched, moving to next step");
    return Outcome.UNRESOLVED;
  }
}
