/*
 * Swipe strategy that asks SwipeOps for a container-anchored swipe in the requested direction. Its
 * id is "containerSwipe", its scope is V1, and it builds no gesture of its own.
 */
package com.draralio.smart.v2.ios.swipe.reliableswipe.strategy;

import com.draralio.smart.v2.ios.swipe.reliableswipe.SwipeOps;
import com.draralio.smart.v2.ios.swipe.reliableswipe.core.Scope;
import com.draralio.smart.v2.ios.swipe.reliableswipe.core.SwipeContext;
import com.draralio.smart.v2.ios.swipe.reliableswipe.core.SwipeStrategy;

import java.util.Locale;

public final class ContainerSwipeStrategy implements SwipeStrategy {

    @Override
    public String id() {
        return "containerSwipe";
    }

    @Override
    public Scope scope() {
        return Scope.V1;
    }

    @Override
    public void perform(SwipeContext ctx) {
        // Locale.ROOT makes the lowercase form independent of the default locale, so an enum name
        // like LEFT always becomes "left".
        String direction = ctx.request.direction().name().toLowerCase(Locale.ROOT);
        ctx.logger.debug("ReliableSwipe[containerSwipe]: container-anchored swipe " + direction);
        // no explicit element is passed
        SwipeOps.containerSwipe(ctx.driver, direction, null);
    }
}
