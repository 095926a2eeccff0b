/*
 * Dismisses the on-screen keyboard before swipes and waits for it to settle, but checks the driver
 * only until it once believes the keyboard is hidden. After that, ensureHidden returns at once
 * until invalidate is called.
 */
package com.draralio.smart.v2.ios.swipe.reliableswipe.verify;

import com.draralio.smart.v2.ios.swipe.reliableswipe.SwipeOps;
import com.draralio.smart.v2.ios.swipe.reliableswipe.core.SwipeContext;

public final class KeyboardGate {

    private boolean believedHidden = false;

    public void ensureHidden(SwipeContext ctx) {
        if (believedHidden) {
            return;
        }
        if (SwipeOps.isKeyboardShown(ctx.driver)) {
            ctx.logger.info("ReliableSwipe[keyboard]: keyboard shown, dismissing before swipe");
            SwipeOps.dismissKeyboard(ctx.driver);
            ctx.sleep(ctx.cfg.waits.keyboardSettle);
        }
        // Set even when no keyboard was shown, so later calls skip the driver query.
        believedHidden = true;
    }

    public void invalidate() {
        believedHidden = false;
    }
}
