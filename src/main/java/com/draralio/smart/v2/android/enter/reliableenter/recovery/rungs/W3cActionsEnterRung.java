/*
 * Retypes the value by clearing the field and dispatching keys through
 * AndroidOps.sendKeysViaW3cActions, with the configured inter-key delay. It then checks the result
 * with ctx.verifyAfterType.
 */
package com.draralio.smart.v2.android.enter.reliableenter.recovery.rungs;

import com.draralio.smart.v2.android.tap.reliabletap.AndroidOps;
import com.draralio.smart.v2.android.enter.reliableenter.core.EnterDiagnosisContext;
import com.draralio.smart.v2.android.enter.reliableenter.core.Outcome;
import com.draralio.smart.v2.android.enter.reliableenter.core.Rung;
import com.draralio.smart.v2.android.enter.reliableenter.core.Scope;

public final class W3cActionsEnterRung implements Rung {

  @Override public String id() { return "enter.w3cActions"; }
  @Override public Scope scope() { return Scope.V1; }

  @Override public Outcome run(EnterDiagnosisContext ctx) {
    ctx.logger.info("ReliableEnter(Android)[" + id() + "]: retyping via W3C Actions key dispatch");
    // The clear precedes the dispatch, the same order CharByCharRetypeRung and SystemKeypadRung
    // use.
    ctx.clearBeforeRetype();
    try {
      // This rung reads interKeyDelay, which is separate from the interCharDelay used by
      // CharByCharRetypeRung. A thrown exception is recorded and returns UNRESOLVED before any
      // verification.
      AndroidOps.sendKeysViaW3cActions(ctx.driver, ctx.target.current(), ctx.typedValue, ctx.cfg.waits.interKeyDelay.toMillis());
    } catch (Exception e) {
      ctx.record(e);
      ctx.logger.warn("ReliableEnter(Android)[" + id() + "]: W3C Actions dispatch failed - " + e.getMessage());
      return Outcome.UNRESOLVED;
    }
    if (ctx.verifyAfterType()) {
      ctx.logger.info("ReliableEnter(Android)[" + id() + "]: W3C Actions retype matched, ending recovery");
      return Outcome.RESOLVED;
    }
    ctx.logger.warn("ReliableEnter(Android)[" + id() + "]: W3C Actions retype still mismatched, moving to next step");
    return Outcome.UNRESOLVED;
  }
}
