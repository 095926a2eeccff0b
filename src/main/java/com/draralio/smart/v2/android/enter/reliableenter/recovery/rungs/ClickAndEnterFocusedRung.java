/*
 * Re-finds the target and dismisses a shown soft keyboard. It then requires the element to be both
 * visible and hittable, clears and taps it, and waits postFocusSettle. Finally it sends the value
 * to whichever element holds focus and verifies the result. Each failed check or thrown exception
 * returns UNRESOLVED at that point, so later steps run only after the earlier ones succeed.
 */
package com.draralio.smart.v2.android.enter.reliableenter.recovery.rungs;

import com.draralio.smart.v2.android.tap.reliabletap.AndroidOps;
import com.draralio.smart.v2.android.enter.reliableenter.core.EnterDiagnosisContext;
import com.draralio.smart.v2.android.enter.reliableenter.core.Outcome;
import com.draralio.smart.v2.android.enter.reliableenter.core.Rung;
import com.draralio.smart.v2.android.enter.reliableenter.core.Scope;

import org.openqa.selenium.WebElement;

public final class ClickAndEnterFocusedRung implements Rung {

  @Override public String id() { return "enter.clickEnterFocused"; }
  @Override public Scope scope() { return Scope.V1; }

  @Override public Outcome run(EnterDiagnosisContext ctx) {
    ctx.logger.info("ReliableEnter(Android)[" + id() + "]: re-finding, clicking, and entering on the focused element");
    // The fresh find comes first so that ctx.target.current() below refers to the element just
    // located. If the find fails, nothing is tapped or typed.
    if (!ctx.tryFind()) {
      ctx.logger.warn("ReliableEnter(Android)[" + id() + "]: could not re-find element, moving to next step");
      return Outcome.UNRESOLVED;
    }
    // The keyboard is dismissed and given keyboardSettle time before the checks below, so those
    // checks see the screen without it.
    if (AndroidOps.isKeyboardShown(ctx.driver)) {
      ctx.logger.info("ReliableEnter(Android)[" + id() + "]: keyboard is covering the field, dismissing it");
      AndroidOps.dismissKeyboard(ctx.driver);
      ctx.sleep(ctx.cfg.waits.keyboardSettle);
    }
    WebElement element = ctx.target.current();
    // Hittability is stored on the shared bundle and is computed even when visibility later turns
    // out false. Visibility itself is not stored.
    ctx.bundle.hittable = AndroidOps.isHittable(element);
    boolean onScreen = AndroidOps.isVisible(element) && ctx.bundle.hittable;
    if (!onScreen) {
      ctx.logger.warn("ReliableEnter(Android)[" + id() + "]: element not on screen (hittable/visible false), moving to next step");
      return Outcome.UNRESOLVED;
    }
    ctx.clearBeforeRetype();
    try {
      AndroidOps.tapElement(element);
    } catch (Exception e) {
      ctx.record(e);
      ctx.logger.warn("ReliableEnter(Android)[" + id() + "]: click failed - " + e.getMessage());
      return Outcome.UNRESOLVED;
    }
    // The postFocusSettle wait lets the tap take effect before keys are sent.
    ctx.sleep(ctx.cfg.waits.postFocusSettle);
    try {
      // Keys go to the focused element rather than to the located one, so this step depends on the
      // tap above having moved focus to the field.
      AndroidOps.sendKeysToFocusedElement(ctx.driver, ctx.typedValue);
    } catch (Exception e) {
      ctx.record(e);
      ctx.logger.warn("ReliableEnter(Android)[" + id() + "]: entry on focused element failed - " + e.getMessage());
      return Outcome.UNRESOLVED;
    }
    if (ctx.verifyAfterType()) {
      ctx.logger.info("ReliableEnter(Android)[" + id() + "]: retype on focused element matched, ending recovery");
      return Outcome.RESOLVED;
    }
    ctx.logger.warn("ReliableEnter(Android)[" + id() + "]: retype on focused element still mismatched, moving to next step");
    return Outcome.UNRESOLVED;
  }
}
