/*
 * Swipe strategy that passes the requested direction, as a lowercase word, to a container-anchored
 * swipe on the driver. It builds no gesture of its own, unlike the drag-based strategies.
 */
package com.draralio.smart.v2.android.swipe.reliableswipe.strategy;

import com.draralio.smart.v2.android.swipe.reliableswipe.SwipeOps;
import com.draralio.smart.v2.android.swipe.reliableswipe.core.Scope;
import com.draralio.smart.v2.android.swipe.reliableswipe.core.SwipeContext;
import com.draralio.smart.v2.android.swipe.reliableswipe.core.SwipeStrategy;

import java.util.Locale;

/** Container-anchored swipe in the requested direction. */
public final class ContainerSwipeStrategy implements SwipeStrategy {

    @Override
    public String id() {
        // Distinct from the ids of the other strategies shown here.
        return "containerSwipe";
    }

    @Override
    public Scope scope() {
        return Scope.V1;
    }

    @Override
    public void perform(SwipeContext ctx) {
        // Locale.ROOT makes the lowercase conversion give the same result under any default
        // locale, so an enum name always maps to the same word.
        String dir = ctx.request.direction().name().toLowerCase(Locale.ROOT);
        ctx.logger.debug("ReliableSwipe[containerSwipe]: container-anchored swipe " + dir);
        SwipeOps.containerSwipe(ctx.driver, dir, null);
    }
}
