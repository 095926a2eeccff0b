/*
 * Runs the element locator once more through the shared diagnosis context and reports whether the
 * element was found. The rung adds no scrolling or waiting of its own.
 */
package com.draralio.smart.v2.android.enter.reliableenter.find.rungs;

import com.draralio.smart.v2.android.enter.reliableenter.core.EnterDiagnosisContext;
import com.draralio.smart.v2.android.enter.reliableenter.core.Outcome;
import com.draralio.smart.v2.android.enter.reliableenter.core.Rung;
import com.draralio.smart.v2.android.enter.reliableenter.core.Scope;

public final class PlainRefindRung implements Rung {

  @Override public String id() { return "find.refind"; }
  @Override public Scope scope() { return Scope.V1; }

  @Override public Outcome run(EnterDiagnosisContext ctx) {
    ctx.logger.info("ReliableEnter(Android)[" + id() + "]: re-running the locator on a fresh snapshot");
    // The result of ctx.tryFind alone decides the outcome. A failed find is not retried inside
    // this rung; it returns UNRESOLVED to the caller.
    if (ctx.tryFind()) {
      ctx.logger.info("ReliableEnter(Android)[" + id() + "]: element resolved, ending find recovery");
      return Outcome.RESOLVED;
    }
    ctx.logger.warn("ReliableEnter(Android)[" + id() + "]: still not found, retrying or ending find recovery");
    return Outcome.UNRESOLVED;
  }
}
