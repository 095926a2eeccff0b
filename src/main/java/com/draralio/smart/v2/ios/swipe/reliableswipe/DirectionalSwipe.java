package com.draralio.smart.v2.ios.swipe.reliableswipe;

import io.appium.java_client.HasSettings;
import io.appium.java_client.ios.IOSDriver;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.Logger;
import org.openqa.selenium.Dimension;

/**
 * The reliable core of directional swipes: each gesture is performed and then verified by
 * screen movement (top + bottom anchors); a gesture that does not move the screen is retried once
 * with escalated coordinates and duration, and a streak stops at the first unverified gesture.
 */
public final class DirectionalSwipe {

	/** Number of retries after the initial attempt of a gesture. */
	private static final int MAX_RETRIES = 1;
	private static final double BASE_DURATION = 0.7;
	/**
	 * Minimum anchor shift, in pixels, for a gesture to count as movement.
	 */
	private static final int MOVE_THRESHOLD_PX = 20;

	/**
	 * Fractions of height, with y growing downward. For h=800, bottomToTop runs 640 to 200 and
	 * middleToTop runs 440 to 200.
	 */
	private static final double V_FAR = 0.8, V_NEAR = 0.25, V_MID = 0.5, V_MID_UP = 0.55, V_MID_DOWN = 0.45;
	/**
	 * Fractions of width. For w=400, leftToRight runs 80 to 320.
	 */
	private static final double H_FAR = 0.8, H_NEAR = 0.2, H_MID = 0.5, H_MID_R = 0.55, H_MID_L = 0.45;

	private static final String WAIT_FOR_IDLE_TIMEOUT = "waitForIdleTimeout";
	private static final String SNAPSHOT_MAX_DEPTH = "snapshotMaxDepth";
	private static final int SNAPSHOT_MAX_DEPTH_FAST = 20;

	private DirectionalSwipe() { }

	/** Outcome of a verified directional swipe. */
	public static final class Result {
		public final boolean moved;
		public final int swipes;
		public final long millis;
		Result(boolean moved, int swipes, long millis) {
			this.moved = moved; this.swipes = swipes; this.millis = millis;
		}
		public String summary() {
			return (moved ? "moved" : "no movement (boundary)") + " after " + swipes + " swipe(s) in " + millis + "ms";
		}
	}

	/** Coordinate supplier for a directional swipe — base coords, or escalated on retry. */
	@FunctionalInterface private interface CoordSupplier { int[] get(); }
	/**
	 * Called only with attempt index 1 or more.
	 */
	@FunctionalInterface private interface CoordForAttempt { int[] get(int attempt); }

	/**
	 * Verified directional swipe: {@code noOfSwipes} independent gestures, each verified by
	 * screen movement before the next one. Restores the speed-up settings.
	 */
	public static Result verifiedSwipe(IOSDriver driver, String direction, int noOfSwipes, Logger logger) {
		long start = System.currentTimeMillis();
		logger.info("DirectionalSwipe: starting '{}' x{}", direction, noOfSwipes);
		Map<String, Object> originals = speedUp(driver, logger);
		int performed = 0;
		// Starts true, so noOfSwipes of zero or less returns moved=true with swipes=0.
		boolean lastMoved = true;
		try {
			// Read once. Every gesture in the batch uses these dimensions.
			Dimension size = driver.manage().window().getSize();
			for (int s = 0; s < noOfSwipes; s++) {
				// An unknown direction throws IllegalArgumentException from the first gesture. The
				// finally block still restores the settings.
				lastMoved = performVerified(driver,
						() -> resolveCoordinates(direction, size, 0),
						attempt -> resolveCoordinates(direction, size, attempt), logger,
						"swipe '" + direction + "'");
				// Counted before the check, so swipes includes the gesture that found the
				// boundary.
				performed++;
				// A gesture that doesn't verify is treated as a boundary: stop the streak.
				if (!lastMoved) {
					logger.info("DirectionalSwipe: '{}' reported no movement (boundary) after {} swipe(s) — stopping", direction, performed);
					break;
				}
			}
			return finish(logger, "swipe '" + direction + "'", lastMoved, performed, start);
		} finally {
			restore(driver, originals, logger);
		}
	}

	/**
	 * Verified element swipe: fixed absolute from→to coordinates, repeated {@code noOfSwipes}
	 * times, each verified.
	 */
	public static Result verifiedSwipe(IOSDriver driver, int startX, int startY, int endX, int endY,
			int noOfSwipes, Logger logger) {
		long start = System.currentTimeMillis();
		logger.info("DirectionalSwipe: starting element swipe ({},{})->({},{}) x{}", startX, startY, endX, endY, noOfSwipes);
		Map<String, Object> originals = speedUp(driver, logger);
		int performed = 0;
		boolean lastMoved = true;
		try {
			// Retries reuse these exact coordinates; only the duration grows.
			int[] coords = new int[] { startX, startY, endX, endY };
			for (int s = 0; s < noOfSwipes; s++) {
				lastMoved = performVerified(driver, () -> coords, attempt -> coords, logger, "element swipe");
				performed++;
				// No movement is treated as a boundary: stop the streak.
				if (!lastMoved) {
					logger.info("DirectionalSwipe: element swipe reported no movement (boundary) after {} swipe(s) — stopping", performed);
					break;
				}
			}
			return finish(logger, "element swipe", lastMoved, performed, start);
		} finally {
			restore(driver, originals, logger);
		}
	}

	private static Result finish(Logger logger, String label, boolean moved, int swipes, long start) {
		long millis = System.currentTimeMillis() - start;
		logger.info("DirectionalSwipe: {} — {} after {} swipe(s) in {} ms", label,
				moved ? "moved" : "no movement (boundary)", swipes, millis);
		return new Result(moved, swipes, millis);
	}

	/**
	 * Perform one gesture and verify it by anchor movement. Up to two attempts are made: the first
	 * with the base coordinates and duration, the second with escalated coordinates and a longer
	 * duration. A gesture that errors moves on to the next attempt. Returns true as soon as movement
	 * is detected, false if no attempt moved the screen.
	 *
	 * @param escalate attempt index ≥1 → coords
	 */
	private static boolean performVerified(IOSDriver driver, CoordSupplier first, CoordForAttempt escalate,
			Logger logger, String label) {
		// Baseline taken before any gesture of this step.
		ScreenMovement.Snapshot before = ScreenMovement.capture(driver);
		for (int attempt = 0; attempt <= MAX_RETRIES; attempt++) {
			int[] c = attempt == 0 ? first.get() : escalate.get(attempt);
			// With MAX_RETRIES=1 the durations are 0.7 then 1.0.
			double duration = BASE_DURATION + 0.3 * attempt;
			try {
				SwipeOps.swipeByCoordinates(driver, c[0], c[1], c[2], c[3], duration, 1);
			} catch (Exception e) {
				logger.info("DirectionalSwipe: " + label + " attempt " + (attempt + 1)
						+ " errored: " + e.getMessage());
				// An errored attempt keeps the old baseline and uses up one attempt. If every
				// attempt errors, the result is false and is treated as a boundary.
				continue;
			}
			// Dismiss the keyboard before comparing so it doesn't mask the movement check.
			SwipeOps.dismissKeyboard(driver);
			if (ScreenMovement.moved(driver, before, MOVE_THRESHOLD_PX)) {
				return true;
			}
			logger.info("DirectionalSwipe: " + label + " — no movement (top+bottom anchors), attempt "
					+ (attempt + 1) + "/" + (MAX_RETRIES + 1) + ", escalating");
			// re-capture baseline so the next attempt verifies against the current frame
			before = ScreenMovement.capture(driver);
		}
		return false;
	}

	/** Start/end coordinates for a named direction; retries move the vertical swipe's x to 35% of the width. */
	private static int[] resolveCoordinates(String direction, Dimension size, int attempt) {
		int w = size.getWidth(), h = size.getHeight();
		int cy = h / 2;
		// Retries move only vertical swipes. For w=400, x is 200 on the first attempt and 140 on
		// retries. Horizontal coordinates never change.
		int vx = attempt >= 1 ? pct(w, 0.35) : w / 2; // x-center for vertical swipes
		switch (direction) {
			case "bottomToTop":    return new int[] { vx, pct(h, V_FAR), vx, pct(h, V_NEAR) };
			case "topToBottom":    return new int[] { vx, pct(h, V_NEAR), vx, pct(h, V_FAR) };
			case "middleToTop":    return new int[] { vx, pct(h, V_MID_UP), vx, pct(h, V_NEAR) };
			case "middleToBottom": return new int[] { vx, pct(h, V_MID_DOWN), vx, pct(h, V_FAR) };
			case "bottomToMiddle": return new int[] { vx, pct(h, V_FAR), vx, pct(h, V_MID) };
			case "topToMiddle":    return new int[] { vx, pct(h, V_NEAR), vx, pct(h, V_MID) };
			case "leftToRight":    return new int[] { pct(w, H_NEAR), cy, pct(w, H_FAR), cy };
			case "rightToLeft":    return new int[] { pct(w, H_FAR), cy, pct(w, H_NEAR), cy };
			case "middleToLeft":   return new int[] { pct(w, H_MID_R), cy, pct(w, H_NEAR), cy };
			case "middleToRight":  return new int[] { pct(w, H_MID_L), cy, pct(w, H_FAR), cy };
			case "leftToMiddle":   return new int[] { pct(w, H_NEAR), cy, pct(w, H_MID), cy };
			case "rightToMiddle":  return new int[] { pct(w, H_FAR), cy, pct(w, H_MID), cy };
			default: throw new IllegalArgumentException("Unknown swipe direction '" + direction + "'");
		}
	}

	/**
	 * Apply faster session settings ({@code waitForIdleTimeout=0}, {@code snapshotMaxDepth=20}) for
	 * the duration of a swipe batch. Returns the previous values so {@link #restore} can put them back.
	 * Each setting is best-effort: a failed setting is skipped rather than failing the swipe.
	 */
	private static Map<String, Object> speedUp(IOSDriver driver, Logger logger) {
		Map<String, Object> originals = new HashMap<>();
		// Without HasSettings nothing is changed, and restore receives an empty map.
		if (!(driver instanceof HasSettings)) return originals;
		applyFast(driver, originals, WAIT_FOR_IDLE_TIMEOUT, 0);
		applyFast(driver, originals, SNAPSHOT_MAX_DEPTH, SNAPSHOT_MAX_DEPTH_FAST);
		return originals;
	}

	/** Read the prior value (for restore), then best-effort-set the fast value. */
	private static void applyFast(IOSDriver driver, Map<String, Object> originals, String key, Object fastValue) {
		try {
			Object original = null;
			try {
				original = driver.getSettings().get(key);
			} catch (Exception ignored) {
				// prior value unreadable — proceed to set; restore will skip it
			}
			driver.setSetting(key, fastValue);
			// Recorded only after the set succeeds, so restore touches only settings this batch
			// changed.
			originals.put(key, original);
		} catch (Exception ignored) {
			// setting could not be applied — skip it
		}
	}

	/** Restore each setting recorded by {@link #speedUp}; a null original / restore failure is skipped. */
	private static void restore(IOSDriver driver, Map<String, Object> originals, Logger logger) {
		if (originals == null || originals.isEmpty()) return;
		for (Map.Entry<String, Object> e : originals.entrySet()) {
			if (e.getValue() == null) continue; // original unknown (couldn't read) — leave the new value
			try {
				driver.setSetting(e.getKey(), e.getValue());
			} catch (Exception ignored) {
				// best-effort: if restore fails the session keeps the fast value
			}
		}
	}

	/**
	 * The cast truncates toward zero: 375 × 0.35 = 131.25, giving 131.
	 */
	private static int pct(int total, double fraction) { return (int) (total * fraction); }
}
