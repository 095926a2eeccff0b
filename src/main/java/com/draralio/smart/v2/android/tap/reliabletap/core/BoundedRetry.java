package com.draralio.smart.v2.android.tap.reliabletap.core;

/** Runs a {@link Rung} repeatedly up to its policy, stopping on resolution/fatal or exhaustion. */
public final class BoundedRetry {

    private BoundedRetry() {}

    public static Outcome run(Rung rung, DiagnosisContext ctx, Retry policy) {
        for (int attempt = 1; attempt <= policy.maxAttempts(); attempt++) {
            Outcome outcome = rung.run(ctx);
            // RESOLVED and FATAL both stop retrying at once.
            if (outcome != Outcome.UNRESOLVED) {
                return outcome;
            }
            // There is no settle after the last attempt. For example, 3 attempts with a 200 ms
            // settle sleep 400 ms in total. maxAttempts below 1 never runs the rung.
            if (attempt < policy.maxAttempts()) {
                ctx.sleep(policy.settle());
            }
        }
        return Outcome.UNRESOLVED;
    }
}
