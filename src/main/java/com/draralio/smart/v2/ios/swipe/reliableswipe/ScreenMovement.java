package com.draralio.smart.v2.ios.swipe.reliableswipe;

import io.appium.java_client.ios.IOSDriver;

import org.openqa.selenium.WebElement;

/**
 * iOS "did the screen move?" detection.
 *
 * <p>Captures lightweight facts about the <em>periphery cells</em> (the first and last
 * visible cells) before the swipe, then after the swipe, and declares the screen moved
 * when any of these holds:
 * <ul>
 *   <li>a periphery cell's <b>vertical position</b> changed beyond a threshold;</li>
 *   <li>a periphery cell's <b>name</b> changed while present in both states;</li>
 *   <li>a periphery cell present before is <b>gone</b> after, or cells appeared/disappeared
 *       altogether;</li>
 *   <li>(no-cells fallback only) the <b>page source</b> hash changed.</li>
 * </ul>
 */
public final class ScreenMovement {

    /**
     * Static helpers only.
     */
    private ScreenMovement() {}

    /** An immutable pre-swipe baseline of the periphery cells + page source. */
    public static final class Snapshot {
        final boolean firstPresent;
        final String firstName;
        final int firstY;
        final boolean lastPresent;
        final String lastName;
        final int lastY;
        final String sourceHash;

        Snapshot(boolean firstPresent, String firstName, int firstY,
                 boolean lastPresent, String lastName, int lastY, String sourceHash) {
            this.firstPresent = firstPresent;
            this.firstName = firstName;
            this.firstY = firstY;
            this.lastPresent = lastPresent;
            this.lastName = lastName;
            this.lastY = lastY;
            this.sourceHash = sourceHash;
        }
    }

    /** Capture the periphery cells (or the page source when there are none) as the baseline. */
    public static Snapshot capture(IOSDriver driver) {
        WebElement first = SwipeOps.firstVisibleCell(driver);
        WebElement last = SwipeOps.lastVisibleCell(driver);
        // Only when both lookups miss; a single visible cell still uses the cell path and no page
        // source is read.
        if (first == null && last == null) {
            // Empty screen (no cells): fall back to the page-source hash.
            return new Snapshot(false, null, 0, false, null, 0, SwipeOps.sourceHash(driver));
        }
        return new Snapshot(first != null, safeName(first), yOf(first),
                last != null, safeName(last), yOf(last), null);
    }

    /**
     * Did the screen move since {@code before}? Re-captures now and compares the
     * periphery cells (location/name), or the page source when there are no cells.
     */
    public static boolean moved(IOSDriver driver, Snapshot before, int thresholdPx) {
        Snapshot after = capture(driver);
        boolean beforeCells = before.firstPresent || before.lastPresent;
        boolean afterCells = after.firstPresent || after.lastPresent;

        // Cells appeared or disappeared between the two states.
        if (beforeCells != afterCells) return true;

        if (!beforeCells) {
            // Empty screen both ways: fall back to the page-source hash.
            return before.sourceHash != null && !before.sourceHash.equals(after.sourceHash);
        }

        // With cells on both sides only anchor changes count; an anchor present after but absent
        // before is not movement.
        return anchorMoved(before.firstPresent, before.firstName, before.firstY,
                after.firstPresent, after.firstName, after.firstY, thresholdPx)
                || anchorMoved(before.lastPresent, before.lastName, before.lastY,
                after.lastPresent, after.lastName, after.lastY, thresholdPx);
    }

    /**
     * Per-anchor movement: an anchor present in both states moved if it slid beyond the
     * threshold OR its name changed; an anchor present before but gone after counts as
     * moved. Otherwise it is ignored.
     */
    private static boolean anchorMoved(boolean beforePresent, String beforeName, int beforeY,
                                       boolean afterPresent, String afterName, int afterY, int thresholdPx) {
        if (beforePresent && afterPresent) {
            // Strictly greater, so a slide of exactly thresholdPx is not movement; a name missing
            // on both sides compares equal.
            return !eq(beforeName, afterName) || Math.abs(afterY - beforeY) > thresholdPx;
        }
        return beforePresent && !afterPresent;
    }

    private static String safeName(WebElement el) {
        if (el == null) return null;
        try {
            String n = el.getAttribute("name");
            // Falls back to the label when the name attribute is null.
            return n != null ? n : el.getAttribute("label");
        } catch (Exception e) {
            return null;
        }
    }

    private static int yOf(WebElement el) {
        // 0 both for an absent element and for an unreadable location.
        if (el == null) return 0;
        try {
            return el.getLocation().getY();
        } catch (Exception e) {
            return 0;
        }
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
