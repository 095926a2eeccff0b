package com.draralio.smart.v2.ios.enter.reliableenter.recovery.rungs;

import com.draralio.smart.v2.ios.enter.reliableenter.EnterOps;
import com.draralio.smart.v2.ios.enter.reliableenter.core.EnterDiagnosisContext;
import com.draralio.smart.v2.ios.enter.reliableenter.core.Outcome;
import com.draralio.smart.v2.ios.enter.reliableenter.core.Rung;
import com.draralio.smart.v2.ios.enter.reliableenter.core.Scope;

/**
 * Rung 6 (keypad): clear, then tap each character's corresponding on-screen key. It only acts when the first character's key
 * is actually present on the on-screen keypad. Ends recovery only if the keypad-typed value matches; as the last rung, a
 * mismatch here means the ladder is exhausted.
 */
public final class SystemKeypadRung implements Rung {

  @Override public String id() { return "enter.systemKeypad"; }
  @Override public Scope scope() { return Scope.V1; }

  @Override
  public boolean applies(EnterDiagnosisContext ctx) {
    // Usable only when the first character maps to a keypad key that exists on screen; otherwise skipped, not failed.
    if (ctx.typedValue == null || ctx.typedValue.isEmpty()) return false;
    // charAt(0) is reached only after null and empty values were rejected above.
    String firstKey = EnterOps.keypadKeyNameFor(ctx.typedValue.charAt(0));
    // Only the first character is checked here. A later character with no key stops run partway
    // through.
    return firstKey != null && EnterOps.keypadKeyExists(ctx.driver, firstKey);
  }

  @Override
  public Outcome run(EnterDiagnosisContext ctx) {
    ctx.logger.info("ReliableEnter[enter.systemKeypad]: retyping via on-screen keypad taps");
    ctx.clearBeforeRetype();
    // Relies on applies having rejected null and empty values; otherwise length() would throw.
    for (int i = 0; i < ctx.typedValue.length(); i++) {
      char c = ctx.typedValue.charAt(i);
      String keyName = EnterOps.keypadKeyNameFor(c);
      // By this point the field is cleared and may already hold the earlier characters.
      if (keyName == null) {
        ctx.logger.warn("ReliableEnter[enter.systemKeypad]: no keypad key mapped for '" + c + "', moving to next step");
        return Outcome.UNRESOLVED;
      }
      try {
        EnterOps.tapKeypadKey(ctx.driver, keyName);
      } catch (Exception e) {
        ctx.record(e);
        ctx.logger.warn("ReliableEnter[enter.systemKeypad]: could not tap key '" + keyName + "' - " + e.getMessage());
        return Outcome.UNRESOLVED;
      }
      // The settle wait runs after every tap, so total time grows with length; 10 characters means
      // 10 waits.
      ctx.sleep(ctx.cfg.waits.keypadTapSettle);
    }
    if (ctx.verifyAfterType()) {
      ctx.logger.info("ReliableEnter[enter.systemKeypad]: keypad retype matched, ending recovery");
      return Outcome.RESOLVED;
    }
    // As the last rung, this return leaves the whole ladder unresolved.
    ctx.logger.warn("ReliableEnter[enter.systemKeypad]: keypad retype still mismatched, all rungs exhausted");
    return Outcome.UNRESOLVED;
  }
}
