/*
 * Swipe strategy that builds the direction's gesture and performs it as a slow W3C drag that first
 * holds at the start point for a fixed dwell time.
 */
package com.draralio.smart.v2.android.swipe.reliableswipe.strategy;

import com.draralio.smart.v2.android.swipe.reliableswipe.SwipeOps;
import com.draralio.smart.v2.android.swipe.reliableswipe.core.Scope;
import com.draralio.smart.v2.android.swipe.reliableswipe.core.SwipeContext;
import com.draralio.smart.v2.android.swipe.reliableswipe.core.SwipeStrategy;
import com.draralio.smart.v2.android.swipe.reliableswipe.gesture.Gesture;

/** Slow drag: press and dwell at the start point, then move slowly. */
public final class SlowDragStrategy implements SwipeStrategy {

    /** Dwell at the start point before moving. */
    private static final long DWELL_MS = 250;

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
        // Built again on each call, like the other gesture-based strategies, so each attempt uses
        // the gesture for the current driver.
        Gesture g = ctx.gestureBuilder.build(ctx.driver, ctx.request.direction());
        // With DWELL_MS at 250 the log reads "dwell 250ms then slow move " followed by the
        // gesture's text.
        ctx.logger.debug("ReliableSwipe[slowDrag]: dwell " + DWELL_MS + "ms then slow move " + g);
        SwipeOps.slowDragW3C(ctx.driver, g, DWELL_MS);
    }
}
