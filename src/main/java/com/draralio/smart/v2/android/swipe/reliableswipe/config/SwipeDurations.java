/*
 * Mutable wait times for swipe steps; the gesture length is plain seconds as a double, while the
 * others are Durations.
 */
package com.draralio.smart.v2.android.swipe.reliableswipe.config;

import java.time.Duration;

public final class SwipeDurations {

    public double gestureSeconds = 0.6;

    public Duration settleAfterSwipe = Duration.ofMillis(400);

    public Duration interGestureSpace = Duration.ofMillis(150);

    public Duration keyboardSettle = Duration.ofMillis(300);

    public Duration animationCoolOff = Duration.ofMillis(800);
}
