package com.draralio.smart.v2.android.tap.reliabletap.core;

import java.time.Duration;

/** A retry policy for one rung: max attempts + a cooldown between attempts. */
public final class Retry {
    private final int maxAttempts;
    private final Duration settle;

    /**
     * No validation is done. maxAttempts below 1 means BoundedRetry never runs the rung.
     */
    public Retry(int maxAttempts, Duration settle) {
        this.maxAttempts = maxAttempts;
        this.settle = settle;
    }

    /**
     * The zero settle makes DiagnosisContext.sleep return immediately.
     */
    public static Retry once() { return new Retry(1, Duration.ZERO); }

    public int maxAttempts() { return maxAttempts; }
    public Duration settle() { return settle; }
}
