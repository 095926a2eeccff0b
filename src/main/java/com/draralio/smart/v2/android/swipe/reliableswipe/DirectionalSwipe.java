package com.draralio.smart.v2.android.swipe.reliableswipe;

import io.appium.java_client.HasSettings;
import io.appium.java_client.android.AndroidDriver;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.Logger;
import org.openqa.selenium.Dimension;

/**
 * Directional swipe engine for the "Swipe" action, built on the
 * {@link SwipeOps} primitive and the {@link ScreenMovement} edge-pixel check.
 *
 * <p>Two entry points: a direction string (e.g. "bottomToTop", verified +
 * escalating) and exact start/end coordinates. Every swipe is speeded up,
 * verified as real movement (top+bottom edge pixels) with escalation + retry,
 * and stops at a boundary when movement stops. Any temporary driver setting
 * is restored afterwards.
 */
public final class DirectionalSwipe {

    private DirectionalSwipe() {}

    /** Result of a directional swipe: whether it moved, swipes, time. */
    public static final class Result {
        public final boolean moved;
        public final int swipes;
        public final long millis;

        Result(boolean moved, int swipes, long millis) {
            this.moved = moved;
            this.swipes = swipes;
            this.millis = millis;
        }

        public String summary() {
            return (moved ? "moved" : "no movement (boundary)") + " after "
                    + swipes + " swipe(s) in " + millis + "ms";
        }
    }

    /**
     * Direction swipe: perform {@code noOfSwipes} verified swipes in
     * {@code direction} (e.g. "bottomToTop", "leftToMiddle"), stopping at a boundary.
     */
    public static Result verifiedSwipe(AndroidDriver driver, String direction,
                                       int noOfSwipes, Logger logger) {
        long start = System.currentTimeMillis();
        logger.info("DirectionalSwipe: starting '{}' x{}", direction, noOfSwipes);

        // Called before the try so that restore() in finally runs whatever fails below. speedUp
        // itself does not throw.
        Map<String, Object> originals = speedUp(driver, logger);
        int performed = 0;
        // Starts true, so noOfSwipes <= 0 returns moved=true with 0 swipes.
        boolean moved = true;
        try {
            // The size is read once for the whole run. A rotation during the run is not reflected.
            Dimension size = driver.manage().window().getSize();
            for (int s = 0; s < noOfSwipes; s++) {
                moved = performVerified(driver,
                        () -> resolveCoordinates(direction, size, 0),
                        attempt -> resolveCoordinates(direction, size, attempt),
                        logger, "swipe '" + direction + "'");
                // The swipe that found the boundary is counted too, so stopping on the third swipe
                // reports 3.
                performed++;
                if (!moved) {
                    logger.info("DirectionalSwipe: '{}' reported no movement (boundary) after {} swipe(s) — stopping",
                            direction, performed);
                    break;
                }
            }
            return finish(logger, "swipe '" + direction + "'", moved, performed, start);
        } finally {
            restore(driver, originals, logger);
        }
    }

    /**
     * Exact-coordinate swipe: one swipe from {@code (startX,startY)} to
     * {@code (endX,endY)}, repeated {@code noOfSwipes} times. Same speed-up +
     * verification + retry-once beneath the caller's chosen geometry.
     */
    public static Result verifiedSwipe(AndroidDriver driver, int startX, int startY,
                                       int endX, int endY, int noOfSwipes, Logger logger) {
        long start = System.currentTimeMillis();
        logger.info("DirectionalSwipe: starting element swipe ({},{})->({},{}) x{}",
                startX, startY, endX, endY, noOfSwipes);

        Map<String, Object> originals = speedUp(driver, logger);
        int performed = 0;
        boolean moved = true;
        try {
            // Retries reuse the caller's coordinates. Only the longer duration changes on
            // escalation.
            final int[] coords = new int[]{startX, startY, endX, endY};
            for (int s = 0; s < noOfSwipes; s++) {
                moved = performVerified(driver, () -> coords, attempt -> coords, logger, "element swipe");
                performed++;
                if (!moved) {
                    logger.info("DirectionalSwipe: element swipe reported no movement (boundary) after {} swipe(s) — stopping",
                            performed);
                    break;
                }
            }
            return finish(logger, "element swipe", moved, performed, start);
        } finally {
            restore(driver, originals, logger);
        }
    }

    private static Result finish(Logger logger, String label, boolean moved, int swipes, long start) {
        long millis = System.currentTimeMillis() - start;
        logger.info("DirectionalSwipe: {} — {} after {} swipe(s) in {} ms",
                label, moved ? "moved" : "no movement (boundary)", swipes, millis);
        return new Result(moved, swipes, millis);
    }

    // ---- Core verify + escalate + retry ----

    private interface CoordForAttempt {
        int[] get(int attempt);
    }

    private interface CoordSupplier {
        int[] get();
    }

    /**
     * One retry, so each swipe gets at most two attempts.
     */
    private static final int MAX_RETRIES = 1;

    /**
     * Attempt 1: first coordinates at the base duration. Attempt 2 (retry):
     * escalated coordinates with a longer duration. After a failed attempt the
     * anchor is re-captured before the retry.
     */
    private static boolean performVerified(AndroidDriver driver, CoordSupplier first,
                                           CoordForAttempt escalate, Logger logger, String label) {
        // The baseline is captured once. An attempt that throws keeps it, so movement from a
        // partial gesture still counts on the next check.
        ScreenMovement.Snapshot before = ScreenMovement.capture(driver);
        for (int attempt = 0; attempt <= MAX_RETRIES; attempt++) {
            // Unknown direction names throw here, outside the try. The exception leaves
            // verifiedSwipe after the settings are restored.
            int[] c = (attempt == 0) ? first.get() : escalate.get(attempt);
            // Attempt 0 runs for 0.7 s and attempt 1 for 1.0 s.
            double duration = BASE_DURATION + 0.3 * attempt;
            try {
                SwipeOps.swipeByCoordinates(driver, c[0], c[1], c[2], c[3], duration, 1);
            } catch (Exception e) {
                logger.info("DirectionalSwipe: " + label + " attempt " + (attempt + 1) + " errored: " + e.getMessage());
                // A throwing attempt skips the keyboard dismissal and the movement check. If the
                // last attempt throws, the result is false.
                continue;
            }
            // Dismissed before the comparison so that an open keyboard over the bottom edge does
            // not decide the edge-pixel check.
            SwipeOps.dismissKeyboard(driver);
            if (ScreenMovement.moved(driver, before, MOVE_THRESHOLD_PX)) {
                return true;
            }
            logger.info("DirectionalSwipe: " + label + " — no movement (top+bottom anchors), attempt "
                    + (attempt + 1) + "/" + (MAX_RETRIES + 1) + ", escalating");
            // Re-captured so the retry is measured from the screen left by the failed attempt.
            before = ScreenMovement.capture(driver);
        }
        return false;
    }

    // ---- Direction -> coordinates (% based) ----

    // Fractions of the screen used for the far, near and middle lane points.
    private static final double V_FAR = 0.80, V_NEAR = 0.25, V_MID = 0.50, V_MID_UP = 0.55, V_MID_DOWN = 0.45;
    /**
     * Vertical near is 0.25 but horizontal near is 0.20. "middleTo" swipes start 5% past centre on
     * the side opposite the travel, which lengthens the stroke. Example: height 2000 gives
     * middleToTop 1100->500.
     */
    private static final double H_FAR = 0.80, H_NEAR = 0.20, H_MID = 0.50, H_MID_R = 0.55, H_MID_L = 0.45;

    private static int[] resolveCoordinates(String direction, Dimension size, int attempt) {
        int w = size.getWidth();
        int h = size.getHeight();
        int cy = h / 2;
        // Attempt 0: centred vertical lane. Retries move the vertical x off-centre.
        int vx = attempt >= 1 ? pct(w, 0.35) : w / 2;
        // Matching is exact and case-sensitive. Horizontal lanes stay at the vertical centre on
        // every attempt. Example: width 1080 puts vertical lanes at x=540 first and at x=378 on
        // retries.
        switch (direction) {
            // Example: height 2400 gives bottomToTop 1920->600.
            case "bottomToTop":    return new int[]{vx, pct(h, V_FAR), vx, pct(h, V_NEAR)};
            case "topToBottom":    return new int[]{vx, pct(h, V_NEAR), vx, pct(h, V_FAR)};
            case "middleToTop":    return new int[]{vx, pct(h, V_MID_UP), vx, pct(h, V_NEAR)};
            case "middleToBottom": return new int[]{vx, pct(h, V_MID_DOWN), vx, pct(h, V_FAR)};
            case "bottomToMiddle": return new int[]{vx, pct(h, V_FAR), vx, pct(h, V_MID)};
            case "topToMiddle":    return new int[]{vx, pct(h, V_NEAR), vx, pct(h, V_MID)};
            case "leftToRight":    return new int[]{pct(w, H_NEAR), cy, pct(w, H_FAR), cy};
            case "rightToLeft":    return new int[]{pct(w, H_FAR), cy, pct(w, H_NEAR), cy};
            case "middleToLeft":   return new int[]{pct(w, H_MID_R), cy, pct(w, H_NEAR), cy};
            case "middleToRight":  return new int[]{pct(w, H_MID_L), cy, pct(w, H_FAR), cy};
            case "leftToMiddle":   return new int[]{pct(w, H_NEAR), cy, pct(w, H_MID), cy};
            case "rightToMiddle":  return new int[]{pct(w, H_FAR), cy, pct(w, H_MID), cy};
            default:
                throw new IllegalArgumentException("Unknown swipe direction '" + direction + "'");
        }
    }

    // ---- Timing / gesture constants ----

    private static final double BASE_DURATION = 0.7; // seconds
    private static final int MOVE_THRESHOLD_PX = 20; // minimum shift that counts as movement
    private static final String WAIT_FOR_IDLE_TIMEOUT = "waitForIdleTimeout";

    private static int pct(int total, double fraction) {
        // Truncates toward zero, e.g. 1080 * 0.35 = 378.
        return (int) (total * fraction);
    }

    // ---- Driver settings temporarily swapped and restored ----

    // Zeroes the driver's idle wait so a swipe does not wait for the app to settle.
    // Returns the originals so restore() can put them back in finally.
    private static Map<String, Object> speedUp(AndroidDriver driver, Logger logger) {
        Map<String, Object> originals = new HashMap<>();
        if (!(driver instanceof HasSettings)) {
            return originals;
        }
        // 0 removes the idle wait while the swipes run.
        applyFast(driver, originals, WAIT_FOR_IDLE_TIMEOUT, 0);
        return originals;
    }

    private static void applyFast(AndroidDriver driver, Map<String, Object> originals, String key, Object fast) {
        try {
            Object original = null;
            // If the read fails, the original is stored as null, and restore() leaves that key at
            // the fast value.
            try { original = driver.getSettings().get(key); } catch (Exception ignore) { }
            driver.setSetting(key, fast);
            // Recorded only after setSetting succeeds, so a value that never took effect is not
            // written back.
            originals.put(key, original);
        } catch (Exception ignore) {
            // Best effort: if the settings endpoint is unavailable the swipe continues.
        }
    }

    // Restores every setting that was swapped and whose original value is known.
    // Called from finally so the session is left configured as this swipe found it.
    private static void restore(AndroidDriver driver, Map<String, Object> originals, Logger logger) {
        if (originals == null || originals.isEmpty()) {
            return;
        }
        for (Map.Entry<String, Object> e : originals.entrySet()) {
            // A null original cannot be written back, so the key keeps whatever value it has now.
            if (e.getValue() == null) {
                continue;
            }
            try {
                driver.setSetting(e.getKey(), e.getValue());
            } catch (Exception ex) {
                // A setting that cannot be restored should not fail the run.
            }
        }
    }
}
