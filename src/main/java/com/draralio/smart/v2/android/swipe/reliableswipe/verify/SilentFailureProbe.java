package com.draralio.smart.v2.android.swipe.reliableswipe.verify;

import com.draralio.smart.v2.android.swipe.reliableswipe.core.SwipeContext;

/**
 * Probe for a non-swipe cause behind a gesture that moved nothing. Currently never reports one,
 * so the caller treats the unit as a reached boundary.
 */
public final class SilentFailureProbe {

    public boolean indicatesNonSwipeCause(SwipeContext ctx) {
        // The context is never read, so every call returns the same result.
        return false;
    }
}
