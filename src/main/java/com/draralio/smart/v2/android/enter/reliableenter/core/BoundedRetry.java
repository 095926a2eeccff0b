/*
 * Retries one rung until it stops returning UNRESOLVED or attempts run out.
 */
package com.draralio.smart.v2.android.enter.reliableenter.core;

/** Runs a rung up to {@link Retry#maxAttempts()} times, settling between failed attempts. */
public final class BoundedRetry {

    private BoundedRetry() {
    }

    public static Outcome run(Rung rung, EnterDiagnosisContext ctx, Retry policy) {
        // A maxAttempts of zero or less never runs the rung.
        for (int i = 1; i <= policy.maxAttempts(); i++) {
            Outcome outcome = rung.run(ctx);
            if (outcome != Outcome.UNRESOLVED) {
                return outcome;
            }
            // Settle only between attempts: three attempts sleep twice.
            if (i < policy.maxAttempts()) {
                ctx.sleep(policy.settle());
            }
        }
        return Outcome.UNRESOLVED;
    }
}
