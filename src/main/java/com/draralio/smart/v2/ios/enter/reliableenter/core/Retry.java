package com.draralio.smart.v2.ios.enter.reliableenter.core;

import java.time.Duration;

/** How many times a rung may run, with how long to cool down between unresolved attempts. */
public final class Retry {
    private final int maxAttempts;
    private final Duration settle;

    public Retry(int maxAttempts, Duration settle) {
        this.maxAttempts = maxAttempts;
        this.settle = settle;
    }

    /**
     * A single attempt; the zero settle is never used because no sleep follows the last attempt.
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
