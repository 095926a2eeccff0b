package com.draralio.smart.v2.ios.tap.reliabletap.config;

import java.time.Duration;

/**
 * Centralised timing knobs. Every wait in the recovery logic reads from here so
 * the timings can be tuned in one place.
 */
public final class Durations {

    /** Settle between find-stage retry attempts. */
    public Duration findRetrySettle    = Duration.ofMillis(700);
    /** Cap on scroll-driven retries when searching for an off-screen element. */
    public Duration scrollCap          = Duration.ofSeconds(10);
    /** Settle after dropping a stale reference, before re-resolving it. */
    public Duration staleSettle        = Duration.ofMillis(200);
    /** Settle applied when an element is not hittable. */
    public Duration notHittableSettle  = Duration.ofMillis(300);
    /** Max wait for a blocking system overlay to dismiss itself. */
    public Duration overlayWait        = Duration.ofSeconds(5);
    /** Settle after keyboard-dismiss before re-trying the tap. */
    public Duration keyboardSettle     = Duration.ofMillis(400);
    /** Per-pass settle in the directional recover-scroll sweep. */
    public Duration scrollPassSettle   = Duration.ofMillis(300);
    /** Total window the disabled-retry re-checks the element. */
    public Duration disabledPollTotal  = Duration.ofSeconds(2);
    /** Poll interval across that window. */
    public Duration disabledPollInterval = Duration.ofMillis(300);
    /** Settle after switching into a WebView context, before finding the element there. */
    public Duration bridgeLag          = Duration.ofMillis(500);
}
