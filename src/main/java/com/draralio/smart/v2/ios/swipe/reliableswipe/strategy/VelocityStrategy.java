package com.draralio.smart.v2.ios.swipe.reliableswipe.strategy;

import com.draralio.smart.v2.ios.swipe.reliableswipe.SwipeOps;
import com.draralio.smart.v2.ios.swipe.reliableswipe.core.Scope;
import com.draralio.smart.v2.ios.swipe.reliableswipe.core.SwipeContext;
import com.draralio.smart.v2.ios.swipe.reliableswipe.core.SwipeStrategy;
import com.draralio.smart.v2.ios.swipe.reliableswipe.gesture.Gesture;

/**
 * Swipe strategy that builds a gesture from the driver and direction, then passes it to
 * SwipeOps.dragWithVelocity with a fixed velocity constant. It reports id "velocity" and scope V1.
 */
public final class VelocityStrategy implements SwipeStrategy {

    private static final double VELOCITY = 1500.0d;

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
        Gesture gesture = ctx.gestureBuilder.build(ctx.driver, ctx.request.direction());
        ctx.logger.debug("ReliableSwipe[velocity]: velocity-gated drag " + gesture + " at " + VELOCITY);
        SwipeOps.dragWithVelocity(ctx.driver, gesture, VELOCITY);
    }
}
