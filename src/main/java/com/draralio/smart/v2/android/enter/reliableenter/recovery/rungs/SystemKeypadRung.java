/*
 * Retypes the value by tapping named on-screen keypad keys, one character at a time. The applies
 * method gates the rung: the value must be non-empty, its first character must map to a key name,
 * and that key must exist on screen. The run method then maps and taps every character, waits
 * keypadTapSettle after each tap, and verifies the field at the end.
 */
package com.draralio.smart.v2.android.enter.reliableenter.recovery.rungs;

import com.draralio.smart.v2.android.tap.reliabletap.AndroidOps;
import com.draralio.smart.v2.android.enter.reliableenter.core.EnterDiagnosisContext;
import com.draralio.smart.v2.android.enter.reliableenter.core.Outcome;
import com.draralio.smart.v2.android.enter.reliableenter.core.Rung;
import com.draralio.smart.v2.android.enter.reliableenter.core.Scope;

public final class SystemKeypadRung implements Rung {

  @Override public String id() { return "enter.systemKeypad"; }
  @Override public Scope scope() { return Scope.V1; }

  @Override public boolean applies(EnterDiagnosisContext ctx) {
    // A null or empty value is rejected here, which also keeps charAt(0) below from failing.
    if (ctx.typedValue == null || ctx.typedValue.isEmpty()) return false;
    // Only the first character is checked against the screen here; the later characters are mapped
    // one by one during run.
    String firstKey = AndroidOps.keypadKeyNameFor(ctx.typedValue.charAt(0));
    return firstKey != null && AndroidOps.keypadKeyExists(ctx.driver, firstKey);
  }

  @Override public Outcome run(EnterDiagnosisContext ctx) {
    ctx.logger.info("ReliableEnter(Android)[" + id() + "]: retyping via on-screen keypad taps");
    ctx.clearBeforeRetype();
    for (int i = 0; i < ctx.typedValue.length(); i++) {
      char c = ctx.typedValue.charAt(i);
      String keyName = AndroidOps.keypadKeyNameFor(c);
      // A character with no key mapping stops the rung partway through, with the earlier
      // characters already tapped, and returns UNRESOLVED.
      if (keyName == null) {
        ctx.logger.warn("ReliableEnter(Android)[" + id() + "]: no keypad key mapped for '" + c + "', moving to next step");
        return Outcome.UNRESOLVED;
      }
      try {
        AndroidOps.tapKeypadKey(ctx.driver, keyName);
      } catch (Exception e) {
        ctx.record(e);
        ctx.logger.warn("ReliableEnter(Android)[" + id() + "]: could not tap key '" + keyName + "' - " + e.getMessage());
        return Outcome.UNRESOLVED;
      }
      // The settle wait follows every tap, so entering n characters waits n times.
      ctx.sleep(ctx.cfg.waits.keypadTapSettle);
    }
    if (ctx.verifyAfterType()) {
      ctx.logger.info("ReliableEnter(Android)[" + id() + "]: keypad retype matched, ending recovery");
      return Outcome.RESOLVED;
    }
    ctx.logger.warn("ReliableEnter(Android)[" + id() + "]: keypad retype still mismatched, all rungs exhausted");
    return Outcome.UNRESOLVED;
  }
}
