package com.draralio.smart.v2.ios.swipe.reliableswipe.strategy;

import com.draralio.smart.v2.ios.swipe.reliableswipe.SwipeOps;
import com.draralio.smart.v2.ios.swipe.reliableswipe.core.Scope;
import com.draralio.smart.v2.ios.swipe.reliableswipe.core.SwipeContext;
import com.draralio.smart.v2.ios.swipe.reliableswipe.core.SwipeStrategy;

import java.util.Locale;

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
        String direction = ctx.request.direction().name().toLowerCase(Locale.ROOT);
        ctx.logger.debug("ReliableSwipe[scroll]: non-touch scroll " + direction);
        SwipeOps.scroll(ctx.driver, direction);
    }
}
