/*
 * Decides whether a swipe moved content by comparing anchors captured before and after it. The
 * comparison uses the first visible cell's name and y position, or the page-source hash when no
 * cell was found. Callers capture first, swipe, then call moved, which captures again and records
 * both anchors in the diagnosis.
 */
package com.draralio.smart.v2.ios.swipe.reliableswipe.verify;

import com.draralio.smart.v2.ios.swipe.reliableswipe.SwipeOps;
import com.draralio.smart.v2.ios.swipe.reliableswipe.core.SwipeContext;

import org.openqa.selenium.WebElement;

public final class DisplacementCheck {

    public Anchor capture(SwipeContext ctx) {
        WebElement cell = SwipeOps.firstVisibleCell(ctx.driver);
        if (cell == null) {
            // With no cell, the source hash is the only signature available for a later
            // comparison.
            return new Anchor(null, 0, false, SwipeOps.sourceHash(ctx.driver));
        }
        return new Anchor(safeName(cell), cell.getLocation().getY(), true, null);
    }

    public boolean moved(SwipeContext ctx, Anchor before) {
        Anchor after = capture(ctx);
        ctx.diagnosis.anchorBefore = String.valueOf(before);
        ctx.diagnosis.anchorAfter = String.valueOf(after);

        if (before.present && after.present) {
            if (!equalNames(before.name, after.name)) {
                ctx.logger.debug("ReliableSwipe[displacement]: first cell changed, content moved");
                return true;
            }
            // The check is strictly greater than the threshold: with a threshold of 20, a move
            // from y=400 to y=360 (40 px) counts as moved, but a move of exactly 20 px does not.
            if (Math.abs(after.y - before.y) > ctx.cfg.displacementThresholdPx) {
                ctx.logger.debug("ReliableSwipe[displacement]: anchor shifted "
                        + (after.y - before.y) + "px, content moved");
                return true;
            }
            ctx.logger.debug("ReliableSwipe[displacement]: same cell at same position, no movement");
            return false;
        }
        if (before.present && !after.present) {
            ctx.logger.debug("ReliableSwipe[displacement]: anchor scrolled off-screen, content moved");
            return true;
        }
        // Reached when before had no cell. If after found one, after's hash is null, so a non-null
        // before hash counts as changed; a null before hash always yields false.
        boolean changed = before.sourceHash != null && !before.sourceHash.equals(after.sourceHash);
        ctx.logger.debug("ReliableSwipe[displacement]: source signature "
                + (changed ? "changed, content moved" : "unchanged, no movement"));
        return changed;
    }

    /**
     * Prefers the name attribute and falls back to label; any failure gives null. Two null names
     * compare equal, so that case goes on to the y check.
     */
    private static String safeName(WebElement el) {
        try {
            String name = el.getAttribute("name");
            return name != null ? name : el.getAttribute("label");
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean equalNames(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
