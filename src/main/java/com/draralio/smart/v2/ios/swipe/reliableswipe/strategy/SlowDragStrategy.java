/*
 * Swipe strategy that builds the same gesture as the drag strategy but hands it to
 * SwipeOps.slowDragW3C with a fixed 250 ms dwell. It reports id "slowDrag" and scope V1.
 */
package com.draralio.smart.v2.ios.swipe.reliableswipe.strategy;

import com.draralio.smart.v2.ios.swipe.reliableswipe.SwipeOps;
import com.draralio.smart.v2.ios.swipe.reliableswipe.core.Scope;
import com.draralio.smart.v2.ios.swipe.reliableswipe.core.SwipeContext;
import com.draralio.smart.v2.ios.swipe.reliableswipe.core.SwipeStrategy;
import com.draralio.smart.v2.ios.swipe.reliableswipe.gesture.Gesture;

public final class SlowDragStrategy implements SwipeStrategy {

    /**
     * Dwell passed to slowDragW3C; the debug line logs it as the pause before the slow move.
     */
    private static final long DWELL_MS = 250L;

    @Override
    public String id() {
        return "slowDrag";
    }

    @Override
    public Scope scope() {
        return Scope.V1;
    }

    @Override
    public void perform(SwipeContext ctx) {
        Gesture gesture = ctx.gestureBuilder.build(ctx.driver, ctx.request.direction());
        ctx.logger.debug("ReliableSwipe[slowDrag]: dwell " + DWELL_MS + "ms then slow move " + gesture);
        SwipeOps.slowDragW3C(ctx.driver, gesture, DWELL_MS);
    }
}
