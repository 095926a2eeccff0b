package com.draralio.smart.v2.ios.swipe.reliableswipe.core;

import java.time.Duration;

/**
 * Bounded retry policy: how many times to retry a unit and how long to settle between attempts.
 */
public final class Retry {
    private final int maxAttempts;
    private final Duration settle;

    /**
     * Values are not checked. A maxAttempts below 1 makes BoundedRetry return FAILED without
     * trying.
     */
    public Retry(int maxAttempts, Duration settle) {
        this.maxAttempts = maxAttempts;
        this.settle = settle;
    }

    /**
     * A ZERO settle makes SwipeContext.sleep return without sleeping.
     */
    public static Retry once() {
        return new Retry(1, Duration.ZERO);
    }

    public int maxAttempts() {
        return maxAttempts;
    }

    public Duration settle() {
        return settle;
    }
}
