package com.draralio.smart.v2.ios.enter.reliableenter.core;

/** Runs a rung up to N attempts. Only UNRESOLVED triggers another try; RESOLVED/FATAL stop. */
public final class BoundedRetry {
    private BoundedRetry() {
    }

    public static Outcome run(Rung rung, EnterDiagnosisContext ctx, Retry policy) {
        // A maxAttempts of zero or below never runs the rung and yields UNRESOLVED.
        for (int attempt = 1; attempt <= policy.maxAttempts(); attempt++) {
            Outcome outcome = rung.run(ctx);
            if (outcome != Outcome.UNRESOLVED) {
                return outcome;
            }
            // No settle follows the final attempt.
            if (attempt < policy.maxAttempts()) {
                ctx.sleep(policy.settle());
            }
        }
        return Outcome.UNRESOLVED;
    }
}
