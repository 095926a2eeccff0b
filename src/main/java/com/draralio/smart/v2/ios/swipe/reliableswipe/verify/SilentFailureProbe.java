/*
 * Answers whether a swipe failure has a cause other than the gesture itself; it ignores the
 * context.
 */
package com.draralio.smart.v2.ios.swipe.reliableswipe.verify;

import com.draralio.smart.v2.ios.swipe.reliableswipe.core.SwipeContext;

public final class SilentFailureProbe {

    public boolean indicatesNonSwipeCause(SwipeContext ctx) {
        // never reports a non-swipe cause
        return false;
    }
}
