package com.draralio.smart.v2.android.swipe.reliableswipe.verify;

import com.draralio.smart.v2.android.swipe.reliableswipe.SwipeOps;
import com.draralio.smart.v2.android.swipe.reliableswipe.core.SwipeContext;

/**
 * Scroll-interference prevention: if the keyboard is shown, dismiss it before the swipe. After one
 * check the keyboard is believed hidden and is not checked again until {@link #invalidate()}.
 */
public final class KeyboardGate {

    private boolean believedHidden = false;

    /** Dismiss the keyboard before swiping, unless a prior check already found it hidden. */
    public void ensureHidden(SwipeContext ctx) {
        if (believedHidden) {
            return;
        }
        // Only checked once per believed-hidden period, so a keyboard opened later goes unnoticed
        // until invalidate().
        if (SwipeOps.isKeyboardShown(ctx.driver)) {
            ctx.logger.info("ReliableSwipe[keyboard]: keyboard shown, dismissing before swipe");
            SwipeOps.dismissKeyboard(ctx.driver);
            // Waits keyboardSettle after dismissing so the swipe does not start while the keyboard
            // is still leaving.
            ctx.sleep(ctx.cfg.waits.keyboardSettle);
        }
        // Set whether or not the keyboard was shown, and without checking again after the
        // dismissal.
        believedHidden = true;
    }

    /** Forces the next call to re-check the keyboard state. */
    public void invalidate() {
        believedHidden = false;
    }
}
