/*
 * Runs an attempt up to the policy's maximum, returning the first non-FAILED outcome and sleeping
 * the settle time only between failed tries.
 */
package com.draralio.smart.v2.android.swipe.reliableswipe.core;

public final class BoundedRetry {
    private BoundedRetry() {
    }

    public static SwipeOutcome run(Attempt attempt, SwipeContext ctx, Retry policy) {
        for (int i = 1; i <= policy.maxAttempts(); i++) {
            SwipeOutcome outcome = attempt.run();
            if (outcome != SwipeOutcome.FAILED) return outcome;
            if (i < policy.maxAttempts()) ctx.sleep(policy.settle());
        }
        // Also reached at once when maxAttempts is zero or negative.
        return SwipeOutcome.FAILED;
    }

    public interface Attempt {
        SwipeOutcome run();
    }
}
