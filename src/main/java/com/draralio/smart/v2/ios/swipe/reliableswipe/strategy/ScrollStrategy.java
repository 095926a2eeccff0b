/*
 * Swipe strategy that issues a non-touch scroll through SwipeOps instead of a finger gesture. It
 * maps the requested finger direction to the opposite scroll direction before the call, and
 * reports id "scroll" and scope V1.
 */
package com.draralio.smart.v2.ios.swipe.reliableswipe.strategy;

import com.draralio.smart.v2.ios.swipe.reliableswipe.SwipeOps;
import com.draralio.smart.v2.ios.swipe.reliableswipe.core.Scope;
import com.draralio.smart.v2.ios.swipe.reliableswipe.core.SwipeContext;
import com.draralio.smart.v2.ios.swipe.reliableswipe.core.SwipeStrategy;

import java.util.Locale;
import java.util.Map;

public final class ScrollStrategy implements SwipeStrategy {

    @Override
    public String id() {
        return "scroll";
    }

    @Override
    public Scope scope() {
        return Scope.V1;
    }

    @Override
    public void perform(SwipeContext ctx) {
        // mobile: scroll names where the view goes (down shows what is below), the opposite of the finger
        String direction = ctx.request.direction().name().toLowerCase(Locale.ROOT);
        // For example, a request for UP becomes "up", which is mapped to "down". Map.get returns
        // null for any string not among the four keys.
        direction = Map.of("up", "down", "down", "up", "left", "right", "right", "left").get(direction);
        ctx.logger.debug("ReliableSwipe[scroll]: non-touch scroll " + direction);
        SwipeOps.scroll(ctx.driver, direction);
    }
}
