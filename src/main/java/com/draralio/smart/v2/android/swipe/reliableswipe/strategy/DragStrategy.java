/*
 * Swipe strategy that builds a gesture for the requested direction with the context's gesture
 * builder, then performs it as a drag over a duration.
 */
package com.draralio.smart.v2.android.swipe.reliableswipe.strategy;

import com.draralio.smart.v2.android.swipe.reliableswipe.SwipeOps;
import com.draralio.smart.v2.android.swipe.reliableswipe.core.Scope;
import com.draralio.smart.v2.android.swipe.reliableswipe.core.SwipeContext;
import com.draralio.smart.v2.android.swipe.reliableswipe.core.SwipeStrategy;
import com.draralio.smart.v2.android.swipe.reliableswipe.gesture.Gesture;

/** Deterministic drag along the built gesture. */
public final class DragStrategy implements SwipeStrategy {

    @Override
    public String id() {
        return "drag";
    }

    @Override
    public Scope scope() {
        return Scope.V1;
    }

    @Override
    public void perform(SwipeContext ctx) {
        // The gesture is built again on every call from the current driver, so a retried attempt
        // does not reuse coordinates from an earlier try.
        Gesture g = ctx.gestureBuilder.build(ctx.driver, ctx.request.direction());
        ctx.logger.debug("ReliableSwipe[drag]: deterministic drag " + g);
        SwipeOps.dragFromToForDuration(ctx.driver, g);
    }
}
