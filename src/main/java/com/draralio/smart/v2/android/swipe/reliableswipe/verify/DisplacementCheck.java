package com.draralio.smart.v2.android.swipe.reliableswipe.verify;

import com.draralio.smart.v2.android.swipe.reliableswipe.SwipeOps;
import com.draralio.smart.v2.android.swipe.reliableswipe.core.SwipeContext;

/**
 * Displacement verification. Captures the page source signature before the gesture and checks
 * whether it changed afterwards; records both anchors into the diagnosis.
 */
public final class DisplacementCheck {

    public Anchor capture(SwipeContext ctx) {
        // Name and y are never filled here, so the anchor is always absent and prints as "none/"
        // plus its hash.
        return new Anchor(null, 0, false, SwipeOps.sourceHash(ctx.driver));
    }

    /**
     * Compares the current page source signature to the pre-gesture anchor signature. Genuine movement
     * changes the source; a swipe that scrolled nothing leaves it identical.
     * Populates {@code ctx.diagnosis.anchorBefore/anchorAfter}.
     */
    public boolean moved(SwipeContext ctx, Anchor before) {
        Anchor after = capture(ctx);
        ctx.diagnosis.anchorBefore = String.valueOf(before);
        ctx.diagnosis.anchorAfter = String.valueOf(after);
        // A null hash before the gesture always counts as no movement. A non-null hash before and
        // a null hash after counts as moved.
        boolean changed = before.sourceHash != null && !before.sourceHash.equals(after.sourceHash);
        ctx.logger.debug("ReliableSwipe[displacement]: source signature " + (changed ? "changed, content moved" : "unchanged, no movement"));
        return changed;
    }
}
