package com.draralio.smart.v2.ios.swipe.reliableswipe.config;

import java.time.Duration;

/**
 * <b>Single home for every wait and sleep duration</b> in ReliableSwipe.
 * <p>
 * Every tunable pause is a named field here. Tune a timing by changing one value, never by
 * hunting through modules.
 */
public final class SwipeDurations {

    /**
     * Wall-clock duration of one synthesized drag (seconds).
     */
    public double gestureSeconds = 0.6;

    /**
     * Settle after a swipe before the next snapshot.
     */
    public Duration settleAfterSwipe = Duration.ofMillis(400);

    /**
     * Short pause between gestures; also the settle between retried swipe attempts.
     */
    public Duration interGestureSpace = Duration.ofMillis(150);

    /**
     * Wait for the keyboard to settle.
     */
    public Duration keyboardSettle = Duration.ofMillis(300);

    /**
     * Animation cool-off, passed to the session settings on snapshot recovery.
     */
    public Duration animationCoolOff = Duration.ofMillis(800);
}
