/*
 * Recovers a mismatched entry by clearing the field and sending the value one character at a time,
 * with the configured inter-character delay. It then checks the field through ctx.verifyAfterType
 * and resolves only on a match.
 */
package com.draralio.smart.v2.android.enter.reliableenter.recovery.rungs;

import com.draralio.smart.v2.android.tap.reliabletap.AndroidOps;
import com.draralio.smart.v2.android.enter.reliableenter.core.EnterDiagnosisContext;
import com.draralio.smart.v2.android.enter.reliableenter.core.Outcome;
import com.draralio.smart.v2.android.enter.reliableenter.core.Rung;
import com.draralio.smart.v2.android.enter.reliableenter.core.Scope;

public final class CharByCharRetypeRung implements Rung {

  @Override public String id() { return "enter.charByChar"; }
  @Override public Scope scope() { return Scope.V1; }

  @Override public Outcome run(EnterDiagnosisContext ctx) {
    ctx.logger.info("ReliableEnter(Android)[" + id() + "]: retyping one character at a time");
    // The context's clear step runs before any key is sent, so it acts on the field as earlier
    // attempts left it.
    ctx.clearBeforeRetype();
    try {
      // The Duration delay is converted to milliseconds here. Any exception is recorded on the
      // context and returns UNRESOLVED without running the verify step.
      AndroidOps.sendKeysCharByChar(ctx.target.current(), ctx.typedValue, ctx.cfg.waits.interCharDelay.toMillis());
    } catch (Exception e) {
      ctx.record(e);
      ctx.logger.warn("ReliableEnter(Android)[" + id() + "]: character-by-character entry failed - " + e.getMessage());
      return Outcome.UNRESOLVED;
    }
    if (ctx.verifyAfterType()) {
      ctx.logger.info("ReliableEnter(Android)[" + id() + "]: character-by-character retype matched, ending recovery");
      return Outcome.RESOLVED;
    }
    ctx.logger.warn("ReliableEnter(Android)[" + id() + "]: character-by-character retype still mismatched, moving to next step");
    return Outcome.UNRESOLVED;
  }
}
