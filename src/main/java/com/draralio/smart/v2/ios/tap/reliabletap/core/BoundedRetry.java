package com.draralio.smart.v2.ios.tap.reliabletap.core;

/** Runs one rung with a bounded local retry + settle. Loops rung.run itself (no internal retry). */
public final class BoundedRetry {

    private BoundedRetry() {}

    public static Outcome run(Rung rung, DiagnosisContext ctx, Retry policy) {
        for (int attempt = 1; attempt <= policy.maxAttempts(); attempt++) {
            Outcome out = rung.run(ctx);
            if (out != Outcome.UNRESOLVED) return out;   // RESOLVED or FATAL -> stop
            // Settles only between attempts: 3 attempts with 200 ms sleep 400 ms in total. With
            // maxAttempts below 1 the rung never runs.
            if (attempt < policy.maxAttempts()) ctx.sleep(policy.settle());
        }
        return Outcome.UNRESOLVED;
    }
}
