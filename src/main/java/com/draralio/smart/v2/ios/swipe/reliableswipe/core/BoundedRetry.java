package com.draralio.smart.v2.ios.swipe.reliableswipe.core;

/**
 * Executes a single-unit attempt under a bounded {@link Retry} policy.
 * <p>
 * Retries EXACTLY THIS UNIT — never the whole upstream flow. After a failed attempt it settles
 * before the next; the caller supplies the unit as a lambda.
 */
public final class BoundedRetry {

    private BoundedRetry() {
    }

    /**
     * MOVED or BOUNDARY returns at once, and only FAILED is retried. If maxAttempts is zero or
     * less, no attempt runs and the result is FAILED.
     */
    public static SwipeOutcome run(Attempt attempt, SwipeContext ctx, Retry policy) {
        for (int i = 1; i <= policy.maxAttempts(); i++) {
            SwipeOutcome outcome = attempt.run();
            if (outcome != SwipeOutcome.FAILED) return outcome;
            // There is no settle after the last attempt, so 3 attempts at 150 ms add at most 300
            // ms.
            if (i < policy.maxAttempts()) ctx.sleep(policy.settle());
        }
        return SwipeOutcome.FAILED;
    }

    public interface Attempt {
        SwipeOutcome run();
    }
}
