/*
 * Forms the second recovery rung and retries typing after a focusing tap. It dismisses a shown
 * software keyboard, waits for it to settle, and requires the current element to be visible and
 * hittable. It then taps the element, waits for focus, and calls tryType. Unlike rung 1, it
 * neither re-finds the element nor clears the field first. The hittable result is saved to the
 * shared bundle, and any failed gate or thrown tap returns UNRESOLVED.
 */
package com.draralio.smart.v2.ios.enter.reliableenter.recovery.rungs;

import com.draralio.smart.v2.ios.enter.reliableenter.EnterOps;
import com.draralio.smart.v2.ios.enter.reliableenter.core.EnterDiagnosisContext;
import com.draralio.smart.v2.ios.enter.reliableenter.core.Outcome;
import com.draralio.smart.v2.ios.enter.reliableenter.core.Rung;
import com.draralio.smart.v2.ios.enter.reliableenter.core.Scope;

import org.openqa.selenium.WebElement;

/** Rung 2 (tap-then-type): dismiss the software keyboard if it is shown; if the element is visible and hittable, tap it to
 *  focus it, then retype without clearing first. Ends recovery only if that retype matches. */
public final class TapToFocusRetypeRung implements Rung {

  @Override public String id() { return "enter.tapToFocus"; }
  @Override public Scope scope() { return Scope.V1; }

  @Override
  public Outcome run(EnterDiagnosisContext ctx) {
    ctx.logger.info("ReliableEnter[enter.tapToFocus]: checking clickable location (keyboard-covering + on-screen check)");
    // The keyboard is dismissed before the element is read and checked, since a covering keyboard
    // can make the field unhittable.
    if (EnterOps.isKeyboardShown(ctx.driver)) {
      ctx.logger.info("ReliableEnter[enter.tapToFocus]: keyboard is covering the field, dismissing it");
      EnterOps.dismissKeyboard(ctx.driver);
      ctx.sleep(ctx.cfg.waits.keyboardSettle);
    }
    // The element is taken from the target as it stands, without re-finding.
    WebElement element = ctx.target.current();
    // The flag is recorded on the bundle before the gate, so it is kept even when this rung stops
    // here.
    ctx.bundle.hittable = EnterOps.isHittable(element);
    if (!EnterOps.isVisible(element) || !ctx.bundle.hittable) {
      ctx.logger.warn("ReliableEnter[enter.tapToFocus]: element not on screen (hittable/visible false), moving to next step");
      return Outcome.UNRESOLVED;
    }
    // The tap goes straight to the element with no clear beforehand, so tryType starts from the
    // field's current content.
    try {
      EnterOps.tapElement(element);
    } catch (Exception e) {
      ctx.record(e);
      ctx.logger.warn("ReliableEnter[enter.tapToFocus]: focus tap failed - " + e.getMessage());
      return Outcome.UNRESOLVED;
    }
    // Waiting after focus lets the field take focus before typing begins.
    ctx.sleep(ctx.cfg.waits.postFocusSettle);
    if (ctx.tryType()) {
      ctx.logger.info("ReliableEnter[enter.tapToFocus]: retype after focus matched, ending recovery");
      return Outcome.RESOLVED;
    }
    ctx.logger.warn("ReliableEnter[enter.tapToFocus]: retype after focus still mismatched, moving to next step");
    return Outcome.UNRESOLVED;
  }
}
