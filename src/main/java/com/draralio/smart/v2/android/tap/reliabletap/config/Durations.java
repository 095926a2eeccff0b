package com.draralio.smart.v2.android.tap.reliabletap.config;

import java.time.Duration;

/**
 * All recovery step durations.
 */
public final class Durations {

    /** Settle between attempts of find.waitForPage. */
    public Duration findRetrySettle = Duration.ofMillis(700);

    /**
     * These fields are public and mutable. RecoveryConfig reads staleSettle and findRetrySettle
     * each time it builds a retry policy, so later changes still apply.
     */
    public Duration scrollCap = Duration.ofSeconds(10);

    /** Settle between attempts of tap.staleRefind. */
    public Duration staleSettle = Duration.ofMillis(200);

    /**
     * Only the fields that have their own comment are read anywhere in the code shown.
     */
    public Duration notHittableSettle = Duration.ofMillis(300);

    public Duration overlayWait = Duration.ofSeconds(5);

    public Duration keyboardSettle = Duration.ofMillis(400);

    public Duration scrollPassSettle = Duration.ofMillis(300);

    public Duration disabledPollTotal = Duration.ofSeconds(2);

    public Duration disabledPollInterval = Duration.ofMillis(300);

    /** Settle after switching into a WebView context, before resolving there. */
    public Duration bridgeLag = Duration.ofMillis(500);

}
