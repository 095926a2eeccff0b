/*
 * Swipe strategy that builds the direction's gesture and performs it as a drag gated by a fixed
 * velocity value.
 */
package com.draralio.smart.v2.android.swipe.reliableswipe.strategy;

import com.draralio.smart.v2.android.swipe.reliableswipe.SwipeOps;
import com.draralio.smart.v2.android.swipe.reliableswipe.core.Scope;
import com.draralio.smart.v2.android.swipe.reliableswipe.core.SwipeContext;
import com.draralio.smart.v2.android.swipe.reliableswipe.core.SwipeStrategy;
import com.draralio.smart.v2.android.swipe.reliableswipe.gesture.Gesture;

/** Velocity-gated drag along the built gesture. */
public final class VelocityStrategy implements SwipeStrategy {

    /**
     * Passed unchanged to the velocity-gated drag; the units are set by that call.
     */
    private static final double VELOCITY = 1500.0;

    @Override
    public String id() {
        return "velocity";
    }

    @Override
    public Scope scope() {
        return Scope.V1;
    }

    @Override
    public void perform(SwipeContext ctx) {
        // Built again on each call, so each attempt uses the gesture for the current driver.
        Gesture g = ctx.gestureBuilder.build(ctx.driver, ctx.request.direction());
        // The logged velocity is the same constant passed to the drag below.
        ctx.logger.debug("ReliableSwipe[velocity]: velocity-gated drag " + g + " at " + VELOCITY);
        SwipeOps.dragWithVelocity(ctx.driver, g, VELOCITY);
    }
}
