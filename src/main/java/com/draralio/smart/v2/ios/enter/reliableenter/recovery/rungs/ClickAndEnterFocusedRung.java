/*
 * Serves as the first recovery rung and retries entry on a freshly found element. It re-finds the
 * element, dismisses a shown software keyboard, and requires the element to be visible and
 * hittable. It then clears the field, taps the element to focus it, waits, and types through the
 * driver onto whatever element now has focus. The hittable flag is written to the shared context
 * bundle before the gate decides. Every early exit or thrown tap or send returns UNRESOLVED, so
 * the ladder moves on to the tap-to-focus rung.
 */
package com.draralio.smart.v2.ios.enter.reliableenter.recovery.rungs;

import com.draralio.smart.v2.ios.enter.reliableenter.EnterOps;
import com.draralio.smart.v2.ios.enter.reliableenter.core.EnterDiagnosisContext;
import com.draralio.smart.v2.ios.enter.reliableenter.core.Outcome;
import com.draralio.smart.v2.ios.enter.reliableenter.core.Rung;
import com.draralio.smart.v2.ios.enter.reliableenter.core.Scope;

import org.openqa.selenium.WebElement;

/** Rung 1 (click&amp;enter): re-find the element; if the software keyboard is on screen, dismiss it first; then, if the element
 *  is visible and hittable, clear it, tap it to focus it and type on the *focused* element. Ends recovery only if that retype
 *  matches. */
public final class ClickAndEnterFocusedRung implements Rung {

  @Override public String id() { return "enter.clickEnterFocused"; }
  @Override public Scope scope() { return Scope.V1; }

  @Override
  public Outcome run(EnterDiagnosisContext ctx) {
    ctx.logger.info("ReliableEnter[enter.clickEnterFocused]: re-finding, clicking, and entering on the focused element");
    // Re-finding comes first, so the element reference read below belongs to the refreshed target.
    if (!ctx.tryFind()) {
      ctx.logger.warn("ReliableEnter[enter.clickEnterFocused]: could not re-find element, moving to next step");
      return Outcome.UNRESOLVED;
    }
    // The keyboard is dismissed before the visibility check, since it can cover the field. The
    // keyboard settle wait lets the layout update before hittability is read.
    if (EnterOps.isKeyboardShown(ctx.driver)) {
      ctx.logger.info("ReliableEnter[enter.clickEnterFocused]: keyboard is covering the field, dismissing it");
      EnterOps.dismissKeyboard(ctx.driver);
      ctx.sleep(ctx.cfg.waits.keyboardSettle);
    }
    // The element is read only after the re-find and any keyboard dismissal, so both checks and
    // the tap use this one reference.
    WebElement element = ctx.target.current();
    // The flag is stored on the shared bundle even when the gate below fails. Later diagnosis can
    // then see why this rung stopped.
    ctx.bundle.hittable = EnterOps.isHittable(element);
    if (!EnterOps.isVisible(element) || !ctx.bundle.hittable) {
      ctx.logger.warn("ReliableEnter[enter.clickEnterFocused]: element not on screen (hittable/visible false), moving to next step");
      return Outcome.UNRESOLVED;
    }
    // Clearing happens before the focusing tap, so the tap and the typing act on an already
    // emptied field.
    ctx.clearBeforeRetype();
    try {
      EnterOps.tapElement(element);
    } catch (Exception e) {
      ctx.record(e);
      ctx.logger.warn("ReliableEnter[enter.clickEnterFocused]: click failed - " + e.getMessage());
      return Outcome.UNRESOLVED;
    }
    // The post-focus wait gives focus time to land before keys go to the focused element rather
    // than to the stored reference.
    ctx.sleep(ctx.cfg.waits.postFocusSettle);
    try {
      EnterOps.sendKeysToFocusedElement(ctx.driver, ctx.typedValue);
    } catch (Exception e) {
      ctx.record(e);
      ctx.logger.warn("ReliableEnter[enter.clickEnterFocused]: entry on focused element failed - " + e.getMessage());
      return Outcome.UNRESOLVED;
    }
    // Verification runs only after both the tap and the send succeeded.
    if (ctx.verifyAfterType()) {
      ctx.logger.info("ReliableEnter[enter.clickEnterFocused]: retype on focused element matched, ending recovery");
      return Outcome.RESOLVED;
    }
    ctx.logger.warn("ReliableEnter[enter.clickEnterFocused]: retype on focused element still mismatched, moving to next step");
    return Outcome.UNRESOLVED;
  }
}
